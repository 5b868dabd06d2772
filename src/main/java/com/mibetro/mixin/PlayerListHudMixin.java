package com.mibetro.mixin;

import net.minecraft.class_355;

import org.spongepowered.asm.mixin.Mixin;

// Empty mixin; balance injection happens in PlayerNameTagMixin.
@Mixin(class_355.class)
public class PlayerListHudMixin {
}
