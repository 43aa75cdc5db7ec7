package via;

/**
 * An empty marker implementation.
 */
public final class NoOpMarker implements Marker {
}
