// Stand-in for the root mapper androidx.databinding.DataBinderMapperImpl that the Android build tool generates
// (not run by this Maven build): it merges the app module's mapper.
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.lanvifen.wisdomclassstu.DataBinderMapperImpl());
    }
}
