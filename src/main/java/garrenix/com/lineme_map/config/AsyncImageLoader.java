/*
 * Declares an empty public class with no fields or methods.
 */
package garrenix.com.lineme_map.config;

public class AsyncImageLoader {
	}
