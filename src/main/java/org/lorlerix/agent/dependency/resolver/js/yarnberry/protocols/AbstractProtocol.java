package org.lorlerix.agent.dependency.resolver.js.yarnberry.protocols;

import java.util.regex.Pattern;

import org.lorlerix.agent.dependency.resolver.js.yarnberry.dto.BerryDescriptor;

/**
 * Builds the key under which a lock section is known, the same key that the "name@range" of a
 * dependency list gives (JsUtils.generateKeys).
 */
public abstract class AbstractProtocol {

    /**
     * "@protocol:" and the first character of the range; group 1 is the protocol.
     */
    public static final Pattern protocolPattern = Pattern.compile("@([a-z]+):.");

    /**
     * Must give the same key form that dependents' lists produce, or the children will not link to
     * this section.
     */
    public abstract String genBerryKey(BerryDescriptor descriptor);
}
