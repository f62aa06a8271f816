package androidx.databinding;

/**
 * The mapper DataBindingUtil loads, as the data binding compiler generates it for the application:
 * it hands on to the app's own mapper, which brings in the base adapters' mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.peldetra.hexalitepa.DataBinderMapperImpl());
    }
}
