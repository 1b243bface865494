package com.example.villagerreplacer.client;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The local player's relationship with each NPC, as the server last answered a
 * RelationshipActionPacket; keyed by entity id and read by the relationship bars.
 */
public final class RelationshipClientState {
    /** Shown until the server has answered for an NPC. */
    private static final State UNKNOWN = new State(0, "Unknown");
    /**
     * Entries are never removed, so answers stay cached for the client session.
     */
    private static final Map<Integer, State> STATES = new ConcurrentHashMap<>();

    private RelationshipClientState() {}

    public record State(int hearts, String status) {}

    public static State get(int entityId) { return STATES.getOrDefault(entityId, UNKNOWN); }

    public static void put(int entityId, State state) { STATES.put(entityId, state); }
}
