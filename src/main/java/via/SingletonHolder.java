/*
 * Holds one lazily created instance, made on the first getInstance call and returned thereafter.
 */
package via;

public final class SingletonHolder {

	private SingletonHolder() {

	}

	private static SingletonHolder INSTANCE = null;

	public static SingletonHolder getInstance() {
		if (INSTANCE == null) INSTANCE = new SingletonHolder();
		return INSTANCE;
	}
}
