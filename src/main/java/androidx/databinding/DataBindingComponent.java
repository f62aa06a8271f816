package androidx.databinding;

/** Generated per application: one getter per instance binding adapter. The app has none. */
public interface DataBindingComponent {
}
