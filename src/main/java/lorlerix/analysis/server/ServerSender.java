/*
 * Base for senders that submit dependencies and return a T; send throws NotImplementedException
 * unless overridden.
 */
package lorlerix.analysis.server;

import java.util.Collection;

import org.apache.commons.lang.NotImplementedException;
import org.lorlerix.agent.api.model.DependencyInfo;

public abstract class ServerSender<T> {

    public T send(Collection<DependencyInfo> dependencies) {
        throw new NotImplementedException();
    }

}
