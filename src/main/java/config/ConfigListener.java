package config;

/**
 * Told when a fetch of the remote config has completed and its values are active.
 */
public interface ConfigListener {

    void onUpdate();
}
