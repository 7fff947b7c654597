package com.melmetec.mobilemarket.client;

import com.melmetec.mobilemarket.MobileMarketMod;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/**
 * Client registration on the mod bus: the ATM draws its body with a block entity renderer.
 */
@EventBusSubscriber(modid = MobileMarketMod.MOD_ID, bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class MobileMarketClient {
    private MobileMarketClient() {
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerBlockEntityRenderer(MobileMarketMod.ATM_BLOCK_ENTITY.get(), AtmBlockEntityRenderer::new);
    }
}
