package org.lorlerix.agent.dependency.resolver.js.yarnberry.protocols;

import org.apache.commons.lang3.StringUtils;
import org.lorlerix.agent.dependency.resolver.js.JsUtils;
import org.lorlerix.agent.dependency.resolver.js.yarnberry.dto.BerryDescriptor;

/**
 * file:, link: and portal: descriptors. The lock adds "::locator=..." to the path, which dependents
 * do not write: "name@link:./a::locator=x" gives the key "name@link:./a".
 */
public class PathProtocol extends AbstractProtocol {

    @Override
    public String genBerryKey(BerryDescriptor descriptor) {
        // StringUtils.substringBefore returns the whole range when it has no "::", so a plain
        // "link:./a" stays as it is.
        String path = StringUtils.substringBefore(descriptor.getRange(), "::");
        return JsUtils.genKey(descriptor.getName(), descriptor.getProtocol() + ":" + path);
    }
}
