/*
 * A RecreateState that carries only the pageLoaded flag. Equality, hashing and the string form all
 * depend on that flag alone, so two instances with the same flag are interchangeable.
 */
package co.gartelor.internal;

public final class NeedsRecreate implements co.gartelor.internal.RecreateState {
    public final boolean pageLoaded;

    public NeedsRecreate(boolean pageLoaded) {
        this.pageLoaded = pageLoaded;
    }

    @Override
    public String toString() {
        return "NeedsRecreate(pageLoaded=" + this.pageLoaded + ")";
    }

    @Override
    public int hashCode() {
        // Equal flags give equal hashes, which keeps this consistent with equals.
        return Boolean.hashCode(this.pageLoaded);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof NeedsRecreate)) {
            return false;
        } else {
            NeedsRecreate that = (NeedsRecreate) other;
            return this.pageLoaded == that.pageLoaded;
        }
    }
}
