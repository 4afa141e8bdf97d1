package android.databinding;

/**
 * The app's binding component. The hand-written binding classes only pass it through
 * (DataBindingUtil, ViewDataBinding); the binding adapters they use are static, so it carries no getters.
 */
public interface DataBindingComponent {
}
