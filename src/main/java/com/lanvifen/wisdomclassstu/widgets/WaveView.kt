/*
 * Custom view that draws rings spreading out from its centre. A CountDownTimer pushes the ring
 * radii outward every 16 ms for up to 30 s and releases the rings one after another. It moves each
 * ring that passes mRadiusMax to the back of the list, then invalidates, so onDraw paints the
 * rings with alpha that fades as the radius grows. When not waving, the view draws one faint
 * circle of mNormalRadius instead.
 */
package com.lanvifen.wisdomclassstu.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.View
import com.lanvifen.wisdomclassstu.util.DebugLog

/**
 * 波纹扩散动画
 *
 */
class WaveView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    View(context, attrs, defStyleAttr) {
    /**
     * 波纹的最小半径
     */
    var mRadiusMin = 0f
    /**
     * 波纹的最大半径
     */
    var mRadiusMax = 1080f
    /**
     * 波纹之间的间距
     */
    var mWaveInterval = 450f
    /**
     * 波纹移动的速度（每次 onTick 移动的距离）
     */
    var speed = 15f
    /**
     * 背景颜色
     */
    var mBgColor = 0
    /**
     * 波纹颜色
     */
    var mWaveColor = 0xFFFFFFFF.toInt()
    /**
     * 中央按钮的半径
     */
    var mNormalRadius = 0
    /**
     * 是否在绘制波纹(非静态下)
     */
    var isWaving = false
    private val mPaint = Paint()
    /**
     * Ring radii with the front ring first; rings that have not started yet sit at mRadiusMin
     * toward the tail.
     */
    private val mWaveList = ArrayList<Float>()


    /**
     * 波纹动画定时器
     */
    private val mTimer = WaveTimer()

    init {
        fillWaves(mWaveList)
        mPaint.color = mWaveColor
    }

    /**
     * @return 依据半径返回圆的透明度，最大为 0x78
     */
    private fun calcAlpha(radius: Float) = ((mRadiusMax - radius) / mRadiusMax * 0x78).toInt()

    /**
     * 根据起始距离，末尾距离，波纹之间的间隔，计算所要填充的数量
     */
    private fun fillWaves(list: ArrayList<Float>) {
        // With the defaults, (1080 - 0) / 450 = 2.4 truncates to 2, and adding 2 gives 4 rings,
        // all starting at mRadiusMin.
        val count = ((mRadiusMax - mRadiusMin) / mWaveInterval).toInt() + 2
        for (i in 1..count) list.add(mRadiusMin)
        invalidate()
    }

    /**
     * 将首个波纹移到列表末尾
     */
    private fun rotateList(list: ArrayList<Float>): ArrayList<Float> {
        val newList = ArrayList<Float>()
        for (i in 1 until list.size) newList.add(list[i])
        newList.add(list[0])
        return newList
    }

    /**
     * 重置动画（复原）
     */
    fun reset() {
        // reset alone does not cancel mTimer; stop cancels it first.
        isWaving = false
        mWaveList.clear()
        fillWaves(mWaveList)
    }

    /**
     * 停止动画
     */
    fun stop() {
        mTimer.cancel()
        reset()
        invalidate()
    }

    /**
     * 启动动画
     */
    fun start() {
        isWaving = true
        visibility = View.VISIBLE
        mTimer.start()
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        canvas!!.drawColor(mBgColor)
        val centerX = (canvas.width / 2).toFloat()
        val centerY = (canvas.height / 2).toFloat()
        DebugLog.logDebug("WaveView center position is ($centerX,$centerY)")
        if (!isWaving) {
            // Static look: one circle at alpha 64, whatever the ring list holds.
            mPaint.alpha = 64
            canvas.drawCircle(centerX, centerY, mNormalRadius.toFloat(), mPaint)
            return
        }
        for (i in 0 until mWaveList.size) {
            // Alpha falls linearly from 0x78 at radius 0 to 0 at mRadiusMax; with the defaults, a
            // ring at 540 gets 60.
            mPaint.alpha = calcAlpha(mWaveList[i])
            canvas.drawCircle(centerX, centerY, mWaveList[i], mPaint)
        }
    }

    /**
     * 驱动波纹扩散的定时器，每 16ms 刷新一次，持续 30s
     */
    inner class WaveTimer : CountDownTimer(30 * 1000L, 16) {

        override fun onTick(millisUntilFinished: Long) {
            // Moves the rings front to back and stops after the first ring that is still inside
            // the first interval, so a ring only starts once the ring ahead has travelled
            // mWaveInterval. With speed 15 and interval 450, the second ring first moves on the
            // 30th tick.
            for (i in 0 until mWaveList.size) {
                mWaveList[i] += speed
                if (mWaveList[i] < mRadiusMin + mWaveInterval) break
            }
            // A ring past mRadiusMax goes back to mRadiusMin and is rotated to the end, so it
            // waits behind the others and the list keeps its size.
            if (mWaveList[0] > mRadiusMax) {
                mWaveList[0] = mRadiusMin
                val newList = rotateList(mWaveList)
                mWaveList.clear()
                mWaveList.addAll(newList)
            }
            invalidate()
        }

        /**
         * After 30 s the view returns to the static single circle.
         */
        override fun onFinish() {
            reset()
        }
    }

}
