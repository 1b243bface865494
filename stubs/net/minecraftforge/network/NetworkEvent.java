// Stand-in for Forge's network event: the context a packet handler gets.
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;

import net.minecraft.server.level.ServerPlayer;

public class NetworkEvent {
    public static class Context {
        private final NetworkDirection direction;
        private final ServerPlayer sender;
        private boolean handled;

        public Context(NetworkDirection direction, ServerPlayer sender) {
            this.direction = direction;
            this.sender = sender;
        }

        public NetworkDirection getDirection() { return direction; }

        /** The sending player on client-to-server messages, null on the client. */
        public ServerPlayer getSender() { return sender; }

        /**
         * Runs the work at once on the calling thread; Forge queues it for the main thread.
         */
        public CompletableFuture<Void> enqueueWork(Runnable work) {
            work.run();
            return CompletableFuture.completedFuture(null);
        }

        public void setPacketHandled(boolean value) { handled = value; }
        public boolean getPacketHandled() { return handled; }
    }
}
