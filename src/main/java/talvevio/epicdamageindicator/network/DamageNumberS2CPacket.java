/*
 * Defines the server-to-client damage-number payload. It is a record of a target entity id, damage
 * in tenths, a world position, a short label, two colors and two flags, with an identifier under
 * the mod's namespace. Its codec writes and reads these fields in one fixed order. ModNetwork
 * registers TYPE and STREAM_CODEC so that the client decodes the payload and hands it to
 * ClientPayloadHandlers.
 */
package talvevio.epicdamageindicator.network;

import talvevio.epicdamageindicator.EpicDamageIndicator;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record DamageNumberS2CPacket(
    int entityId,
    int damageTenths,
    double x, double y, double z,
    String text,
    int color,
    int outlineColor,
    boolean big,
    boolean critical
) implements CustomPacketPayload {
    
    public static final Type<DamageNumberS2CPacket> TYPE = 
        new Type<>(ResourceLocation.fromNamespaceAndPath(EpicDamageIndicator.MOD_ID, "damage_number"));
    
    public static final StreamCodec<RegistryFriendlyByteBuf, DamageNumberS2CPacket> STREAM_CODEC = 
        StreamCodec.of(
            (buf, packet) -> DamageNumberS2CPacket.encode(buf, packet),
            buf -> DamageNumberS2CPacket.decode(buf)
        );
    
    /**
     * Reads the fields in exactly the order encode writes them, so changing one side without the
     * other would misread the stream. Text longer than 32 characters fails to read.
     */
    private static DamageNumberS2CPacket decode(RegistryFriendlyByteBuf buf) {
        return new DamageNumberS2CPacket(
            buf.readVarInt(),
            buf.readVarInt(),
            buf.readDouble(),
            buf.readDouble(),
            buf.readDouble(),
            buf.readUtf(32),
            buf.readInt(),
            buf.readInt(),
            buf.readBoolean(),
            buf.readBoolean()
        );
    }
    
    private static void encode(RegistryFriendlyByteBuf buf, DamageNumberS2CPacket packet) {
        buf.writeVarInt(packet.entityId);
        // VarInt keeps small values short on the wire; for example, 125 (12.5 damage) fits in one
        // byte.
        buf.writeVarInt(packet.damageTenths);
        buf.writeDouble(packet.x);
        buf.writeDouble(packet.y);
        buf.writeDouble(packet.z);
        buf.writeUtf(packet.text, 32);
        buf.writeInt(packet.color);
        buf.writeInt(packet.outlineColor);
        buf.writeBoolean(packet.big);
        buf.writeBoolean(packet.critical);
    }
    
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
