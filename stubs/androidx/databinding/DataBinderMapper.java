// Stand-in for the data-binding runtime's DataBinderMapper (androidx.databinding:databinding-runtime, not served):
// the members the project's mapper overrides and DataBindingUtil calls.
package androidx.databinding;

import android.view.View;

import java.util.Collections;
import java.util.List;

/** Maps a layout id to the binding class that binds it. */
public abstract class DataBinderMapper {

    /** Returns the binding for a layout whose root view is given, or null if this mapper does not know the layout. */
    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId);

    /** Same for a layout with several root views (a merge layout), or null. */
    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] view, int layoutId);

    /** Returns the layout id for a root tag "layout/name_0", or 0. */
    public abstract int getLayoutId(String tag);

    /** Returns the variable name for a bindable property id, or null. */
    public abstract String convertBrIdToString(int id);

    /** The mappers this one needs as well (those of the libraries the module uses). */
    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }
}
