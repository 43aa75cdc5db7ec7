/*
 * Maps each Berry protocol to the object that builds its lock key. FILE, LINK and PORTAL share
 * PathProtocol, and a null protocol, which BerryProtocol.get returns for an unknown name, yields
 * null.
 */
package org.lorlerix.agent.dependency.resolver.js.yarnberry.protocols;

import org.lorlerix.agent.dependency.resolver.js.yarnberry.dto.BerryProtocol;

public class BerryProtocolFactory {

    /**
     * Static factory only; it is never instantiated.
     */
    private BerryProtocolFactory() {}

    /**
     * Null when no protocol handles the value.
     */
    public static AbstractProtocol createProtocol(BerryProtocol protocol) {
        if (protocol == null) {
            return null;
        }
        switch (protocol) {
            case NPM:
                return new NpmProtocol();
            case PATCH:
                return new PatchProtocol();
            case FILE:
            case LINK:
            case PORTAL:
                return new PathProtocol();
            default:
                return null;
        }
    }
}
