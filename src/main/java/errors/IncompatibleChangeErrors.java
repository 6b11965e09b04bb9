package errors;

public abstract class IncompatibleChangeErrors {
    // Always throws; never returns normally.
    public static IncompatibleClassChangeError newIncompatibleChangeError() {
        // Declared return type lets callers write "throw newIncompatibleChangeError()" so the
        // compiler sees the path end.
        throw new IncompatibleClassChangeError();
    }
}
