package via;

/**
 * Languages handled; copyValues returns a fresh array on every call.
 */
public enum Language2 {
	Python, JavaScript, DotNet;

	public static Language2[] copyValues() {
		return values().clone();
	}
}
