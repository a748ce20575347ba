package app.media;

/**
 * Button listener that performs no action beyond checking for an owner.
 */
final class DismissDialogListener implements f.a.a.g_2.h_2 {
    final MenuUtils.DocumentTreeTarget owner;

    DismissDialogListener(MenuUtils.DocumentTreeTarget p2) {
        super();
        this.owner = p2;
    }

    @Override
    public void a(f.a.a.g_2 dialog, f.a.a.b which) {
        MenuUtils.DocumentTreeTarget target = this.owner;
        if (target == null) return;
    }
}
