/*
 * Runs actions asynchronously on the thread executor from the IoC graph. The overload without a
 * token wraps the action and passes the shared CancelToken.instance.
 */
package core.otFoundation.tasks;

import core.otFoundation.application.android.IoC;

import unnamed.ComparableObject;
import unnamed.CancelToken;
import unnamed.VoidAction;
import unnamed.Action1;

public class otTask extends ComparableObject
{
    public static void Run(final VoidAction action)
    {
        Run((CancelToken cancelToken) -> action.invoke(), CancelToken.instance);
    }

    public static void Run(final Action1<CancelToken> action, final CancelToken token)
    {
        IoC.Graph().ThreadExecutor().execute(new Runnable()
        {
            @Override
            public final void run()
            {
                // The token is handed to the action unchanged, and Run never checks it itself.
                action.invoke(token);
            }
        });
    }
}
