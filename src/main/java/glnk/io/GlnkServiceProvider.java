package glnk.io;

/**
 * Hands the native context of the GlnkService to the channels built on it.
 */
public abstract class GlnkServiceProvider {

    /**
     * Returns the service's native context, whatever user is.
     */
    protected long provide(int user, GlnkService service) {
        return service.getGlnkServiceL();
    }
}
