// Stand-in for Forge's simple channel. Client and server share one JVM, so a message crosses by
// encode, decode and handle: to the client when it goes to the player the client is logged in as,
// to the server with that player as sender.
package net.minecraftforge.network.simple;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class SimpleChannel {
    private record Message<M>(BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                              BiConsumer<M, Supplier<NetworkEvent.Context>> handler, Optional<NetworkDirection> direction) {
    }

    private final ResourceLocation name;
    private final Map<Class<?>, Message<?>> messages = new HashMap<>();
    private final List<Object> sentToClient = new ArrayList<>();

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    public ResourceLocation getName() { return name; }

    /**
     * The index is ignored and messages are keyed by class alone, whereas Forge writes the index
     * on the wire to tell messages apart.
     */
    public <M> void registerMessage(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
                                    Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler,
                                    Optional<NetworkDirection> direction) {
        if (messages.putIfAbsent(type, new Message<>(encoder, decoder, handler, direction)) != null) {
            throw new IllegalStateException("Message registered twice: " + type.getName());
        }
    }

    public <M> void registerMessage(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
                                    Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
        registerMessage(index, type, encoder, decoder, handler, Optional.empty());
    }

    public boolean isRegistered(Class<?> type) { return messages.containsKey(type); }

    @SuppressWarnings("unchecked")
    private <M> void deliver(M message, NetworkDirection direction, ServerPlayer sender) {
        Message<M> entry = (Message<M>) messages.get(message.getClass());
        if (entry == null) throw new IllegalArgumentException("Unregistered message " + message.getClass().getName());
        if (entry.direction.isPresent() && entry.direction.get() != direction) {
            throw new IllegalStateException(message.getClass().getSimpleName() + " cannot go " + direction);
        }
        // The handler runs at once in this call, after one encode and decode, whereas Forge hands
        // a received packet to its network thread.
        FriendlyByteBuf buf = new FriendlyByteBuf();
        entry.encoder.accept(message, buf);
        M copy = entry.decoder.apply(buf.flip());
        NetworkEvent.Context context = new NetworkEvent.Context(direction, sender);
        entry.handler.accept(copy, () -> context);
    }

    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        Minecraft client = Minecraft.m_91087_();
        // Only the player the client is logged in as gets anything, and the rest are dropped,
        // whereas Forge sends to each target's own connection.
        for (ServerPlayer player : target.players().get()) {
            if (client != null && client.connectedPlayer() == player) {
                synchronized (sentToClient) {
                    sentToClient.add(message);
                }
                client.runOnClient(() -> deliver(message, NetworkDirection.PLAY_TO_CLIENT, null));
            }
        }
    }

    public <M> void sendToServer(M message) {
        Minecraft client = Minecraft.m_91087_();
        if (client == null || client.connectedPlayer() == null) return;
        deliver(message, NetworkDirection.PLAY_TO_SERVER, client.connectedPlayer());
    }

    /** What reached the client so far, in order; the host's way for a test to read the traffic. */
    public List<Object> sentToClient() {
        synchronized (sentToClient) {
            return List.copyOf(sentToClient);
        }
    }
}
