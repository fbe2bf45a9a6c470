/*
 * Reports damage from the server side. Each LivingDamageEvent.Post whose causing entity is a
 * ServerPlayer is classified into a color, an outline and a crit flag, then folded into a
 * per-target DamageAccumulator keyed by entity id. The player is stored in LAST_ATTACKERS under
 * the same key. Every server tick advances each accumulator, sends a DamageNumberS2CPacket to the
 * stored player once the window closes, and resets it. It then prunes removed players, idle
 * accumulators and orphaned attacker entries. A killing hit flushes at once instead of waiting for
 * the tick.
 */
package talvevio.epicdamageindicator.event;

import talvevio.epicdamageindicator.EpicDamageIndicator;
import talvevio.epicdamageindicator.network.DamageNumberS2CPacket;
import talvevio.epicdamageindicator.network.ModNetwork;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = EpicDamageIndicator.MOD_ID)
public class ModCommonEvents {
    public static final int NORMAL_DAMAGE_COLOR   = 0xFF2A2A;
    public static final int CRITICAL_DAMAGE_COLOR = 0xFFD21F;
    public static final int MAGIC_DAMAGE_COLOR    = 0xB04CFF;
    public static final int FIRE_DAMAGE_COLOR     = 0xFF8A1E;
    public static final int POISON_DAMAGE_COLOR   = 0x5FD13A;
    public static final int ICE_DAMAGE_COLOR      = 0x6FD8FF;
    public static final int WITHER_DAMAGE_COLOR   = 0x3D3D3D;

    public static final int NORMAL_OUTLINE_COLOR   = 0x000000;
    public static final int CRITICAL_OUTLINE_COLOR = 0x6B3F00;

    private static final String CRIT_MARKER_TICK_KEY = "talvevio_crit_tick";
    private static final String CRIT_MARKER_ATTACKER_KEY = "talvevio_crit_attacker";
    private static final String CRIT_MARKER_DIRECT_KEY = "talvevio_crit_direct";
    private static final String CRIT_MARKER_TARGET_KEY = "talvevio_crit_target";
    private static final String CRIT_MARKER_CONSUMED_KEY = "talvevio_crit_consumed";
    /**
     * Also reused in onServerTick as the idle age after which an empty accumulator is dropped.
     */
    private static final long MAX_CRIT_MARKER_AGE_TICKS = 2L;

    /**
     * Both maps are keyed by target entity id and are pruned together each tick.
     */
    private static final Map<Integer, DamageAccumulator> DAMAGE_ACCUMULATORS = new HashMap<>();
    private static final Map<Integer, ServerPlayer> LAST_ATTACKERS = new HashMap<>();

    /**
     * When true, only persistent-data crit markers make a hit critical and the falling-player
     * check is ignored.
     */
    public static boolean RPG_CRITS_ENABLED = false;

    private ModCommonEvents() {
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        DAMAGE_ACCUMULATORS.forEach((entityId, accumulator) -> {
            accumulator.tick();

            if (accumulator.shouldSpawn() && !accumulator.isEmpty()) {
                // Without a live attacker the damage is discarded, but reset still runs so it is
                // not sent later.
                ServerPlayer attacker = LAST_ATTACKERS.get(entityId);
                if (attacker != null && !attacker.isRemoved()) {
                    // The lookup runs in the attacker's level, so a target in another dimension
                    // reads as null and takes the dead path.
                    LivingEntity target = (LivingEntity) attacker.level().getEntity(entityId);

                    if (target != null) {
                        sendDamagePacket(target, accumulator);
                    } else {
                        // A dead or unloaded target is placed at the position stored with its last
                        // hit.
                        sendDamagePacketDead(entityId, accumulator);
                    }
                }

                accumulator.reset();
            }
        });

        // Order matters: removed players go first, then idle accumulators, then attacker entries
        // whose accumulator is gone.
        LAST_ATTACKERS.entrySet().removeIf(entry -> {
            ServerPlayer player = entry.getValue();
            return player == null || player.isRemoved();
        });

        DAMAGE_ACCUMULATORS.entrySet().removeIf(entry -> {
            DamageAccumulator accumulator = entry.getValue();
            // An emptied accumulator survives two more ticks: reset leaves age 0, the next tick
            // makes it 1 and keeps it, and the tick after removes it at 2.
            return accumulator.isEmpty() && accumulator.age >= MAX_CRIT_MARKER_AGE_TICKS;
        });

        // Keeps the attacker map on the same key set as the accumulator map.
        LAST_ATTACKERS.keySet().retainAll(DAMAGE_ACCUMULATORS.keySet());
    }

    @SubscribeEvent
    public static void onLivingDamage(LivingDamageEvent.Post event) {
        LivingEntity target = event.getEntity();
        // Client-side events are skipped, since only the server holds the attacker as a
        // ServerPlayer.
        if (target.level().isClientSide()) return;

        float amount = event.getNewDamage();
        // Non-finite, zero, negative and over-100000 amounts are dropped before any accumulation.
        if (!Float.isFinite(amount) || amount <= 0f || amount >= Float.MAX_VALUE || amount > 100000f) {
            return;
        }

        DamageSource source = event.getSource();

        if (!(source.getEntity() instanceof ServerPlayer attacker)) return;

        boolean isFire         = isFireDamage(source);
        boolean isPoison       = isPoisonDamage(source);
        boolean isIce          = isIceDamage(source);
        boolean isWither       = isWitherDamage(source);

        // Element types win: magic applies only when fire, poison, ice and wither all failed.
        boolean isMagic        = !isFire && !isPoison && !isIce && !isWither && isMagicDamage(source);

        // Evaluated only for non-elemental hits because isCustomCritical marks the marker
        // consumed, and checking other hits would use it up.
        boolean hasCustomCritMarker = !isMagic && !isFire && !isPoison && !isIce && !isWither && isCustomCritical(target, source);
        boolean hasVanillaCrit = isCriticalHit(source);

        boolean isCritical;
        if (RPG_CRITS_ENABLED) {
            isCritical = !isMagic && !isFire && !isPoison && !isIce && !isWither
                    && hasCustomCritMarker;
        } else {
            isCritical = !isMagic && !isFire && !isPoison && !isIce && !isWither
                    && (hasCustomCritMarker || hasVanillaCrit);
        }

        int color = NORMAL_DAMAGE_COLOR;
        int outlineColor = NORMAL_OUTLINE_COLOR;
        boolean big = false;

        // The first match wins, so fire beats poison and so on; only physical crits get the gold
        // outline and the big flag.
        if (isFire) {
            color = FIRE_DAMAGE_COLOR;
            outlineColor = NORMAL_OUTLINE_COLOR;
        } else if (isPoison) {
            color = POISON_DAMAGE_COLOR;
            outlineColor = NORMAL_OUTLINE_COLOR;
        } else if (isIce) {
            color = ICE_DAMAGE_COLOR;
            outlineColor = NORMAL_OUTLINE_COLOR;
        } else if (isWither) {
            color = WITHER_DAMAGE_COLOR;
            outlineColor = NORMAL_OUTLINE_COLOR;
        } else if (isMagic) {
            color = MAGIC_DAMAGE_COLOR;
            outlineColor = NORMAL_OUTLINE_COLOR;
        } else if (isCritical) {
            color = CRITICAL_DAMAGE_COLOR;
            outlineColor = CRITICAL_OUTLINE_COLOR;
            big = true;
        }

        int entityId = target.getId();
        // All players hitting one target share its accumulator, and the whole total goes to
        // whichever player hit last.
        DAMAGE_ACCUMULATORS.computeIfAbsent(entityId, k -> new DamageAccumulator());
        DAMAGE_ACCUMULATORS.get(entityId).addDamage(
                amount,
                source,
                color,
                outlineColor,
                big,
                isCritical,
                target.getX(),
                target.getEyeY(),
                target.getZ()
        );

        LAST_ATTACKERS.put(entityId, attacker);

        // On a killing hit the total is flushed now, using the live target's position.
        float healthAfter = target.getHealth();
        if (healthAfter <= 0f) {
            DamageAccumulator accumulator = DAMAGE_ACCUMULATORS.get(entityId);
            if (accumulator != null && !accumulator.isEmpty()) {
                sendDamagePacket(target, accumulator);
                accumulator.reset();
            }
        }
    }

    private static void sendDamagePacket(LivingEntity target, DamageAccumulator accumulator) {
        float totalDamage = accumulator.getTotalDamage();
        // Converts damage to tenths, so 7.34 becomes 73, and clamps negative totals to 0.
        int damageTenths = Math.max(0, Math.round(totalDamage * 10.0F));

        String text = formatTenths(damageTenths);

        DamageNumberS2CPacket packet = new DamageNumberS2CPacket(
                target.getId(),
                damageTenths,
                target.getX(),
                target.getEyeY(),
                target.getZ(),
                text,
                accumulator.getLastColor(),
                accumulator.getLastOutlineColor(),
                accumulator.isLastBig(),
                accumulator.isLastCritical()
        );

        // The attacker comes from the map, so onLivingDamage must store it before calling this.
        ServerPlayer attacker = LAST_ATTACKERS.get(target.getId());
        if (attacker != null && !attacker.isRemoved()) {
            ModNetwork.sendToPlayer(packet, attacker);
        }
    }

    private static void sendDamagePacketDead(int entityId, DamageAccumulator accumulator) {
        float totalDamage = accumulator.getTotalDamage();
        int damageTenths = Math.max(0, Math.round(totalDamage * 10.0F));

        String text = formatTenths(damageTenths);

        DamageNumberS2CPacket packet = new DamageNumberS2CPacket(
                entityId,
                damageTenths,
                accumulator.getLastX(),
                accumulator.getLastY(),
                accumulator.getLastZ(),
                text,
                accumulator.getLastColor(),
                accumulator.getLastOutlineColor(),
                accumulator.isLastBig(),
                accumulator.isLastCritical()
        );

        ServerPlayer attacker = LAST_ATTACKERS.get(entityId);
        if (attacker != null && !attacker.isRemoved()) {
            ModNetwork.sendToPlayer(packet, attacker);
        }
    }

    public static String formatTenths(int tenths) {
        // Rounds to the nearest whole with a floor of 1: 73 gives 7, 75 gives 8 and 3 gives 1.
        if (tenths <= 0) return "0";

        int roundedDamage = Math.max(1, Math.round(tenths / 10.0F));
        return Integer.toString(roundedDamage);
    }

    private static boolean isCriticalHit(DamageSource source) {
        if (source.getEntity() instanceof Player player) {
            // The player must be falling and airborne, out of water, not climbing and not riding.
            return player.fallDistance > 0.0F
                    && !player.onGround()
                    && !player.isInWater()
                    && !player.onClimbable()
                    && !player.isPassenger();
        }
        return false;
    }

    private static boolean isCustomCritical(LivingEntity target, DamageSource source) {
        CompoundTag tag = target.getPersistentData();
        // A missing key reads as 0, so an absent marker fails here.
        long critTick = tag.getLong(CRIT_MARKER_TICK_KEY);
        if (critTick <= 0L) return false;

        long currentTick = target.level().getGameTime();
        long age = currentTick - critTick;
        // A marker stamped at game time 100 is accepted for hits at times 100 through 102.
        if (age < 0L || age > MAX_CRIT_MARKER_AGE_TICKS) return false;

        if (tag.getInt(CRIT_MARKER_TARGET_KEY) != target.getId()) return false;

        Entity attacker = source.getEntity();
        int markedAttackerId = tag.getInt(CRIT_MARKER_ATTACKER_KEY);
        if (attacker == null || attacker.getId() != markedAttackerId) return false;

        Entity direct = source.getDirectEntity();
        int markedDirectId = tag.getInt(CRIT_MARKER_DIRECT_KEY);
        // A stored direct id of -1 disables the direct-entity match.
        if (markedDirectId != -1 && (direct == null || direct.getId() != markedDirectId)) return false;

        if (tag.getBoolean(CRIT_MARKER_CONSUMED_KEY)) return false;

        // Setting the consumed flag lets each marker grant at most one crit, even across several
        // hits inside its window.
        tag.putBoolean(CRIT_MARKER_CONSUMED_KEY, true);
        return true;
    }

    private static boolean isMagicDamage(DamageSource source) {
        String msgId = source.type().msgId();
        return "magic".equals(msgId) || "indirectMagic".equals(msgId);
    }

    private static boolean isFireDamage(DamageSource source) {
        String msgId = source.type().msgId();
        return "inFire".equals(msgId)
                || "onFire".equals(msgId)
                || "lava".equals(msgId)
                || "hotFloor".equals(msgId)
                || "campfire".equals(msgId);
    }

    private static boolean isIceDamage(DamageSource source) {
        String msgId = source.type().msgId();
        return "freeze".equals(msgId) || "freezing".equals(msgId);
    }

    private static boolean isPoisonDamage(DamageSource source) {
        // Lowercased and matched by substring, so any type id containing poison counts, while the
        // other checks compare exact ids.
        String msgId = source.type().msgId().toLowerCase(Locale.ROOT);
        return "poison".equals(msgId) || msgId.contains("poison");
    }

    private static boolean isWitherDamage(DamageSource source) {
        String msgId = source.type().msgId();
        return "wither".equals(msgId) || "witherSkull".equals(msgId);
    }
}
