/*
 * Gates the two TFC-specific mixins on whether the TFC leaves class can be found on the classpath,
 * and applies every other mixin unconditionally. The presence check runs once in onLoad and is
 * cached in tfcPresent. shouldApplyMixin therefore relies on onLoad having run first, which Mixin
 * does when it loads the config.
 */
package dev.obrifen.sablephysicstree.mixin;

import java.util.List;
import java.util.Set;

import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

public final class SablePhysicsTreeMixinPlugin implements IMixinConfigPlugin {
    private static final String TFC_COLORS_MIXIN = "dev.obrifen.sablephysicstree.mixin.client.TFCColorsMixin";
    private static final String TFC_LEAVES_MIXIN = "dev.obrifen.sablephysicstree.mixin.tfc.TFCLeavesBlockMixin";

    /**
     * Stays false until onLoad runs, so both TFC mixins would be rejected before that.
     */
    private boolean tfcPresent;

    @Override
    public void onLoad(String mixinPackage) {
        this.tfcPresent = isClassPresent("net.dries007.tfc.common.blocks.wood.TFCLeavesBlock");
    }

    @Override
    public String getRefMapperConfig() {
        // Returning null means the plugin supplies no refmap of its own, so the config's setting
        // is used.
        return null;
    }

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        // TFC-specific mixins are only applied when TFC is installed
        if (TFC_COLORS_MIXIN.equals(mixinClassName) || TFC_LEAVES_MIXIN.equals(mixinClassName)) {
            return this.tfcPresent;
        }
        return true;
    }

    @Override
    public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {
    }

    @Override
    public List<String> getMixins() {
        // Returning null adds no mixins beyond those listed in the config.
        return null;
    }

    @Override
    public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
    }

    @Override
    public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
    }

    // Looks for the class file as a resource so the class itself is not loaded
    private static boolean isClassPresent(String name) {
        String path = name.replace('.', '/') + ".class";
        // A missing resource gives null, which makes tfcPresent false and filters out both TFC
        // mixins.
        return SablePhysicsTreeMixinPlugin.class.getClassLoader().getResource(path) != null;
    }
}
