package garrenix.com.lineme_map.config;

/**
 * The player a sound row holds (SoundPackageAdapter.ViewHolder); nothing calls it yet.
 */
public class Player {
}
