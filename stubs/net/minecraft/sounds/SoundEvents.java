// Stand-in for Minecraft's SoundEvents: the sounds the mod plays (placeholders).
package net.minecraft.sounds;

public final class SoundEvents {
    public static final SoundEvent VILLAGER_NO = new SoundEvent("entity.villager.no");
    public static final SoundEvent VILLAGER_YES = new SoundEvent("entity.villager.yes");
    public static final SoundEvent EXPERIENCE_ORB_PICKUP = new SoundEvent("entity.experience_orb.pickup");

    private SoundEvents() {
    }
}
