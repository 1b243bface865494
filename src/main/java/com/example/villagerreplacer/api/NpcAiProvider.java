/*
 * Pluggable reply source; any exception it throws becomes a fixed fallback line in NpcAiApi.reply.
 */
package com.example.villagerreplacer.api;

@FunctionalInterface
public interface NpcAiProvider {
    String reply(NpcAiRequest request) throws Exception;
}
