/*
 * Maps layout resource ids to data binding classes, and maps bindable property ids and layout root
 * tags back to names and ids. A layout id is first translated through INTERNAL_LAYOUT_ID_LOOKUP
 * into a local index; getDataBinder then checks the root view's tag against the expected string
 * before constructing the binding. InnerLayoutIdLookup holds the same tags in reverse for
 * getLayoutId, and collectDependencies adds the library's base-adapters mapper alongside this one.
 * The lookup tables and the switch must list the same layouts with matching tags.
 */
package com.lanvifen.wisdomclassstu;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.lanvifen.wisdomclassstu.binding.ActionButtonBindingImpl;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * Local indexes start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 means a
   * layout this mapper does not handle.
   */
  private static final int LAYOUT_ACTWISDOMONCLASSFLAGS = 1;

  private static final int LAYOUT_ACTIVITYLOCATEAREA = 2;

  private static final int LAYOUT_ACTIVITYREADARTICAL = 3;

  private static final int LAYOUT_COMMONVIEWDEFAULT = 4;

  private static final int LAYOUT_FRAGFLAGSDETAIL = 5;

  private static final int LAYOUT_FRAGFLAGSRANK = 6;

  private static final int LAYOUT_FRAGLOCATEAREA = 7;

  private static final int LAYOUT_LAYOUTTITLEBAR = 8;

  /**
   * Eight entries, one per local index; the capacity is only an initial size.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(8);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.act_wisdom_on_class_flags, LAYOUT_ACTWISDOMONCLASSFLAGS);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_locate_area, LAYOUT_ACTIVITYLOCATEAREA);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_read_artical, LAYOUT_ACTIVITYREADARTICAL);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.common_view_default, LAYOUT_COMMONVIEWDEFAULT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.frag_flags_detail, LAYOUT_FRAGFLAGSDETAIL);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.frag_flags_rank, LAYOUT_FRAGFLAGSRANK);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.frag_locate_area, LAYOUT_FRAGLOCATEAREA);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_title_bar, LAYOUT_LAYOUTTITLEBAR);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Returns one extra mapper, so layouts this one does not know can still be served by the
    // base-adapters mapper.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent mapper, View view, int layoutId) {
    // An unlisted layout id yields 0, skips the switch and returns null at the end.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A known layout whose root view has no tag fails at once with a RuntimeException rather
      // than returning null.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTWISDOMONCLASSFLAGS: {
          // Each case accepts only the exact "layout/<name>_0" tag of its own layout; e.g. a
          // common_view_default root carrying another layout's tag throws
          // IllegalArgumentException.
          if("layout/act_wisdom_on_class_flags_0".equals(tag)) {
            return new com.lanvifen.wisdomclassstu.binding.WisdomOnClassFlagsBindingImpl(mapper, view);
          }
          throw new IllegalArgumentException("The tag for act_wisdom_on_class_flags is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYLOCATEAREA: {
          if("layout/activity_locate_area_0".equals(tag)) {
            return new com.lanvifen.wisdomclassstu.binding.LocateBindingImpl(mapper, view);
          }
          throw new IllegalArgumentException("The tag for activity_locate_area is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYREADARTICAL: {
          if("layout/activity_read_artical_0".equals(tag)) {
            return new com.lanvifen.wisdomclassstu.binding.ReadArticleBindingImpl(mapper, view);
          }
          throw new IllegalArgumentException("The tag for activity_read_artical is invalid. Received: " + tag);
        }
        case  LAYOUT_COMMONVIEWDEFAULT: {
          if("layout/common_view_default_0".equals(tag)) {
            return new ActionButtonBindingImpl(mapper, view);
          }
          throw new IllegalArgumentException("The tag for common_view_default is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGFLAGSDETAIL: {
          if("layout/frag_flags_detail_0".equals(tag)) {
            return new com.lanvifen.wisdomclassstu.binding.FragFlagsDetailBinding(mapper, view);
          }
          throw new IllegalArgumentException("The tag for frag_flags_detail is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGFLAGSRANK: {
          if("layout/frag_flags_rank_0".equals(tag)) {
            return new com.lanvifen.wisdomclassstu.binding.FragFlagsRankBinding(mapper, view);
          }
          throw new IllegalArgumentException("The tag for frag_flags_rank is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGLOCATEAREA: {
          if("layout/frag_locate_area_0".equals(tag)) {
            return new com.lanvifen.wisdomclassstu.binding.FragLocateAreaBinding(mapper, view);
          }
          throw new IllegalArgumentException("The tag for frag_locate_area is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTTITLEBAR: {
          if("layout/layout_title_bar_0".equals(tag)) {
            return new com.lanvifen.wisdomclassstu.binding.LayoutTitleBarBinding(mapper, view);
          }
          throw new IllegalArgumentException("The tag for layout_title_bar is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent mapper, View[] views,
      int layoutId) {
    // Null or empty arrays return null before any table is read.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // For a known layout only the first view's tag is checked; no case builds a binding here, so
    // every call that does not throw returns null.
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for an id with no entry, such as 12, so callers can receive
    // null.
    return InnerBrLookup.sKeys.get(localId);
  }

  @Override
  public int getLayoutId(String tag) {
    // Null and unknown tags both map to 0, which is not a valid resource id.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  /** The bindable property ids the binding classes pass to notifyPropertyChanged, by name. */
  private static class InnerBrLookup {
    /**
     * Ids 0 to 11 and 13 are filled; 12 has no entry, and the capacity 12 is only an initial size.
     */
    static final android.util.SparseArray<String> sKeys = new android.util.SparseArray<String>(12);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "activity");
      sKeys.put(2, "clickHandler");
      sKeys.put(3, "scoring");
      sKeys.put(4, "labelText");
      sKeys.put(5, "statusText");
      sKeys.put(6, "iconResource");
      sKeys.put(7, "submitEnabled");
      sKeys.put(8, "locateViewModel");
      sKeys.put(9, "title");
      sKeys.put(10, "buttonText");
      sKeys.put(11, "viewModel");
      sKeys.put(13, "flagsViewModel");
    }
  }

  /** Root tag of each binding layout to its layout id. */
  private static class InnerLayoutIdLookup {
    /**
     * Keys must match the tag strings compared in getDataBinder exactly; a tag added in one place
     * and not the other makes getLayoutId return 0 or getDataBinder throw for that layout.
     */
    static final java.util.HashMap<String, Integer> sKeys = new java.util.HashMap<String, Integer>(8);

    static {
      sKeys.put("layout/act_wisdom_on_class_flags_0", R.layout.act_wisdom_on_class_flags);
      sKeys.put("layout/activity_locate_area_0", R.layout.activity_locate_area);
      sKeys.put("layout/activity_read_artical_0", R.layout.activity_read_artical);
      sKeys.put("layout/common_view_default_0", R.layout.common_view_default);
      sKeys.put("layout/frag_flags_detail_0", R.layout.frag_flags_detail);
      sKeys.put("layout/frag_flags_rank_0", R.layout.frag_flags_rank);
      sKeys.put("layout/frag_locate_area_0", R.layout.frag_locate_area);
      sKeys.put("layout/layout_title_bar_0", R.layout.layout_title_bar);
    }
  }
}
