/*
 * One history entry: a role label and its text.
 */
package com.example.villagerreplacer.api;

public record NpcAiMessage(String role, String content) {}
