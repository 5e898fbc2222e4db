// Stand-in for DataFixerUpper's Type: only named by BlockEntityType's builder, which is handed null.
package com.mojang.datafixers.types;

public abstract class Type<A> {
}
