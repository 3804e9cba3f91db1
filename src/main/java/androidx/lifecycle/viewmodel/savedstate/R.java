package androidx.lifecycle.viewmodel.savedstate;

/**
 * 资源ID，一般情况下不需要编辑
 */
public final class R {
    private R() {}

    public static final class id {
        private id() {}

        public static int view_tree_saved_state_registry_owner = 0x7f0900e4;
        public static int view_tree_view_model_store_owner = 0x7f0900e5;
    }
}
