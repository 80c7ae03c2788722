// Stand-in for Mojang brigadier's ArgumentType: parses one argument. The stand-in dispatcher splits
// input into words, so an argument is parsed from a single word.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {
    T parse(String word) throws CommandSyntaxException;
}
