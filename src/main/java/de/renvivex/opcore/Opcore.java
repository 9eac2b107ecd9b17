/*
 * Holds the mod's shared SLF4J logger named "opcore"; the class cannot be instantiated.
 */
package de.renvivex.opcore;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Gemeinsamer Logger des Mods. */
public final class Opcore {

    public static final Logger LOGGER = LoggerFactory.getLogger("opcore");

    private Opcore() {}
}
