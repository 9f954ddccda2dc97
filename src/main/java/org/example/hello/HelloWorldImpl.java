/*
 * Prints a greeting on start and a farewell on stop, routing each call through an optional
 * InstanceManager that can observe entry, exit and errors. The manager is stored once at
 * construction, its registered method names decide which of start and stop are wrapped, and
 * getComponentInstance returns it.
 */
package org.example.hello;

import java.util.Set;

import org.apache.felix.ipojo.ComponentInstance;
import org.apache.felix.ipojo.InstanceManager;
import org.apache.felix.ipojo.Pojo;

public class HelloWorldImpl implements Pojo {
   
    public HelloWorldImpl() {
        // The public constructor passes null, so no manager is stored and both flags stay false,
        // making start and stop print directly.
        this(null);
    }
    private HelloWorldImpl(InstanceManager _instanceManager) {
        _setInstanceManager(_instanceManager);
    }
    // Runs the body directly unless the instance manager intercepts this method.
    public void stop() {
        if(! _stop_Cb) {
            _stop();
            return;
        }
        try {
            _instanceManager.onEntry(this, "stop", new Object [] {
            });
            _stop();
            _instanceManager.onExit(this, "stop", null);
        } catch(Throwable th) {
            _instanceManager.onError(this, "stop", th);
            // Rethrows the same Throwable after notifying the manager, so callers still see the
            // failure; onExit is skipped in that case.
            throw th;
        }
    }
    private void _stop() {
        System.out.println("Good bye World !");
    }
    // Runs the body directly unless the instance manager intercepts this method.
    public void start() {
        if(! _start_Cb) {
            _start();
            return;
        }
        try {
            _instanceManager.onEntry(this, "start", new Object [] {
            });
            _start();
            _instanceManager.onExit(this, "start", null);
        } catch(Throwable th) {
            _instanceManager.onError(this, "start", th);
            throw th;
        }
    }
    private void _start() {
        System.out.println("Hello World !");
    }
    // Records which methods the instance manager wants to be notified about.
    private void _setInstanceManager(InstanceManager _instanceManager) {
        if(_instanceManager == null) return;
        this._instanceManager = _instanceManager;
        // A null set, or one lacking a name, leaves that method's flag false, so it runs
        // unwrapped.
        Set _methods = _instanceManager.getRegistredMethods();
        if(_methods != null) {
            if(_methods.contains("stop")) {
                this._stop_Cb = true;
            }
            if(_methods.contains("start")) {
                this._start_Cb = true;
            }
        }
    }
    public ComponentInstance getComponentInstance() {
        return _instanceManager;
    }
    private InstanceManager _instanceManager;
    private boolean _stop_Cb;
    private boolean _start_Cb;
}
