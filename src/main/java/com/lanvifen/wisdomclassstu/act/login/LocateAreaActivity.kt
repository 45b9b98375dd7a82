/*
 * Area and school selection screen driven by LocateAreaViewModel. onCreate binds the layout to the
 * view model, passes it the launch intent, then observes its LiveData streams for the loading
 * dialog, the area picker, the locate hint and the fragment to show. When locateStep reaches 0,
 * the area fragment is shown and fine-location permission is requested, and PermissionRequester's
 * callbacks then start locating or report failure. The search button opens SearchSchoolAct, and
 * its RESULT_OK makes the view model load areas. Those areas come back through areaResult as a
 * three-level picker that reports the choice to selectArea, and a county selection swaps in a
 * fresh LocateSchoolFragment2.
 */
package com.lanvifen.wisdomclassstu.act.login

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.lanvifen.wisdomclassstu.R
import com.lanvifen.wisdomclassstu.act.base.BaseActivity
import com.lanvifen.wisdomclassstu.binding.LocateBaseBinding
import com.lanvifen.wisdomclassstu.util.DebugLog
import com.lanvifen.wisdomclassstu.util.PermissionRequester
import com.lanvifen.wisdomclassstu.util.ViewHelper
import com.lanvifen.wisdomclassstu.widgets.LoadingDialog
import com.lanvifen.wisdomclassstu.widgets.OptionSelectorDialog
import kotlinx.android.synthetic.main.activity_locate_area.*

class LocateAreaActivity : BaseActivity() {

    private lateinit var viewModel: LocateAreaViewModel
    private lateinit var fragArea: LocateAreaFragment
    // Built with the activity, before viewModel is assigned; its callbacks only run after request,
    // which is issued from an observer registered in onCreate, so the lateinit view model is set
    // by then.
    private val permissionUtil = PermissionRequester(object : PermissionRequester.PermissionCallback {
        override fun onDenied(permissionUtil: PermissionRequester, requestCode: Int) {
            viewModel.showLocateFailed()
        }

        override fun onGranted(permissionUtil: PermissionRequester, requestCode: Int) {
            viewModel.startLocate(this@LocateAreaActivity)
        }
    })

    private fun initListeners() {
        locate_iv_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // With a fragment on the back stack, the county is cleared in the view model
                // before the back press pops it; with an empty stack the activity simply goes
                // back.
                val count: Int = getSupportFragmentManager().backStackEntryCount
                if (count > 0) {
                    viewModel.clearCounty()
                }
                onBackPressed()
            }
        })

        locate_tv_search.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val intent = Intent(this@LocateAreaActivity, SearchSchoolAct::class.java)
                // Request code 10000 is the one checked in onActivityResult.
                startActivityForResult(intent, 10000)
            }
        })
    }

    private var resultFragment: LocateSchoolFragment2? = null
    private var loadingDialog: LoadingDialog? = null

    // The dialog is created on first show and reused afterwards; hiding before any show does
    // nothing because the dialog is still null.
    private fun showLoading(show: Boolean) {
        if (show) {
            if (loadingDialog == null) loadingDialog =
                LoadingDialog(this@LocateAreaActivity)
            loadingDialog?.show()
        } else {
            loadingDialog?.dismiss()
        }
    }

    fun obtainViewModel(): LocateAreaViewModel {
        // Scoped to this activity, so every call returns the same instance, which also survives
        // configuration changes.
        return ViewModelProvider(this@LocateAreaActivity).get(
            LocateAreaViewModel::class.java
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fragArea = LocateAreaFragment.newInstance()
        // The view model must exist before the binding receives it and before any observer below
        // is registered.
        viewModel = obtainViewModel()
        val binding: LocateBaseBinding =
            DataBindingUtil.setContentView(this@LocateAreaActivity, R.layout.activity_locate_area)
        binding.setLocateViewModel(viewModel)
        initListeners()
        // Called before the observers are attached; LiveData still delivers each observer its
        // latest value once the activity is started, so values set here reach them.
        viewModel.handleIntent(getIntent())

        viewModel.loading.observe(this@LocateAreaActivity, object : Observer<Boolean> {
            override fun onChanged(show: Boolean?) {
                // A null value counts as hide.
                showLoading(show == true)
            }
        })

        viewModel.areaResult.observe(this@LocateAreaActivity, object : Observer<AreaData?> {
            override fun onChanged(data: AreaData?) {
                if (data == null) return
                // The three indices preselect province, city and county; the callback receives the
                // chosen indices, for example (2, 0, 5), and passes them to selectArea.
                val dialog: OptionSelectorDialog = OptionSelectorDialog(
                    this@LocateAreaActivity, data.provinceList, data.cityList,
                    data.countyList, arrayOf<Int>(
                        data.provinceIndex,
                        data.cityIndex, data.countyIndex
                    )
                ) { index0: Int, index1: Int, index2: Int ->
                    DebugLog.logError("p1=$index0, p2=$index1, p3=$index2")
                    viewModel.selectArea(index0, index1, index2)
                }
                dialog.show()
            }
        })

        viewModel.hintType.observe(this@LocateAreaActivity, object : Observer<Int?> {
            override fun onChanged(type: Int?) {
                //定位的提示
                when (type) {
                    // Type 0 is the idle look, 1 shows the spinning locating icon with the row
                    // disabled, and 2 is idle plus a down arrow; null or any other value leaves
                    // the views unchanged.
                    0 -> {
                        locate_city_root.setEnabled(true)
                        // The listener is cleared before cancelling so stopping the rotation calls
                        // no old listener, and the rotation is reset because cancel leaves the
                        // icon at its current angle.
                        locate_iv_location_left.animate().setListener(null).cancel()
                        locate_iv_location_left.setRotation(0f)
                        locate_iv_location_left.setImageResource(R.drawable.ic_locate_city)
                        locate_tv_location.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                    }
                    1 -> {
                        // Disabling the row keeps it from being tapped again while locating runs.
                        locate_city_root.setEnabled(false)
                        //设置动画
                        ViewHelper.rotateLoading(locate_iv_location_left, 1200L)
                        locate_iv_location_left.setImageResource(R.drawable.ic_locating)

                        //清除drawable
                        locate_tv_location.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                    }
                    2 -> {
                        locate_city_root.setEnabled(true)
                        locate_iv_location_left.animate().setListener(null).cancel()
                        locate_iv_location_left.setRotation(0f)
                        locate_iv_location_left.setImageResource(R.drawable.ic_locate_city)
                        locate_tv_location.setCompoundDrawablesWithIntrinsicBounds(
                            null, null,
                            getResources().getDrawable(R.drawable.ic_locate_arrow_down), null
                        )
                    }
                }
            }
        })

        viewModel.locateStep.observe(this@LocateAreaActivity, object : Observer<Int?> {
            override fun onChanged(step: Int?) {
                // Only step 0 acts here; the fragment swap and the permission request both happen
                // on that step.
                if (step != null && step == 0) {
                    // Request code 11111 reaches PermissionRequester through
                    // onRequestPermissionsResult below.
                    replaceFragment(R.id.locate_result_container, fragArea, false)
                    //启动定位
                    permissionUtil.request(
                        this@LocateAreaActivity,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        11111
                    )
                }
            }
        })

        viewModel.countySelected.observe(this@LocateAreaActivity, object : Observer<Boolean?> {
            override fun onChanged(countySelect: Boolean?) {
                //选择的地区, 跳转到对应的界面, 显示对应的地区对应的学校搜索的界面
                if (countySelect == null) return
                // Both branches build a new LocateSchoolFragment2; when one was already shown, the
                // whole back stack is popped first so repeated county picks do not pile up
                // entries.
                if (resultFragment == null) {
                    resultFragment = LocateSchoolFragment2.newInstance()
                    replaceFragment(R.id.locate_result_container, resultFragment!!, countySelect)
                } else {
                    supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                    resultFragment = LocateSchoolFragment2.newInstance()
                    replaceFragment(R.id.locate_result_container, resultFragment!!, countySelect)
                }
            }
        })
    }

    override fun onDestroy() {
        // Dismissing the dialog here keeps it from staying attached to a destroyed activity.
        loadingDialog?.dismiss()
        super.onDestroy()
        locate_iv_location_left.animate().cancel()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The search page's "点击选择" button returns RESULT_OK: open the area picker.
        if (requestCode == 10000 && resultCode == RESULT_OK) viewModel.loadAreas()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Without this forwarding, PermissionRequester would never call onGranted or onDenied.
        permissionUtil.onRequestPermissionsResult(
            this@LocateAreaActivity,
            requestCode,
            permissions,
            grantResults
        )
    }
}
