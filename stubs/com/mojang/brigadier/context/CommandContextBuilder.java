// Stand-in for Brigadier's context builder, as parse results hold it.
package com.mojang.brigadier.context;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.brigadier.tree.CommandNode;

public class CommandContextBuilder<S> {
    private final S source;
    final Map<String, Object> arguments = new LinkedHashMap<>();
    CommandNode<S> last;

    public CommandContextBuilder(S source) {
        this.source = source;
    }

    public S getSource() { return source; }
    public Map<String, Object> getArguments() { return arguments; }
    public CommandNode<S> getLast() { return last; }
    public void setLast(CommandNode<S> node) { last = node; }
}
