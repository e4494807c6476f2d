// Stand-in for Fabric Loader's ClientModInitializer: the "client" entrypoint named in fabric.mod.json.
package net.fabricmc.api;

@FunctionalInterface
public interface ClientModInitializer {
    void onInitializeClient();
}
