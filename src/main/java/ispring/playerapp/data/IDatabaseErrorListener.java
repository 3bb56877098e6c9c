package ispring.playerapp.data;

/**
 * Passes no detail about the problem; listeners learn only that one occurred.
 */
public interface IDatabaseErrorListener {
    /**
     *  Called when database problems have been detected
     */
    void onError();
}
