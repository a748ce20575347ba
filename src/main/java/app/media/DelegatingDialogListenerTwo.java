package app.media;

/**
 * Forwards the press unchanged; the owner must be a DialogActionHandler or the cast throws.
 */
final class DelegatingDialogListenerTwo implements f.a.a.g_2.h_2 {
    final MenuUtils.ResultTarget owner;

    DelegatingDialogListenerTwo(MenuUtils.ResultTarget owner) {
        this.owner = owner;
    }

    @Override
    public void a(f.a.a.g_2 dialog, f.a.a.b which) {
        ((DialogActionHandler) this.owner).a(dialog, which);
    }
}
