/*
 * Tests a hello-world component in two ways. The first deploys it into an embedded Felix framework
 * with the iPOJO runtime and checks the console text printed on start and on stop. The second
 * builds it around a mocked InstanceManager and checks which callbacks the manager gets. Both
 * tests redirect System.out, and an @After method restores it.
 */
package org.example.hello;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.util.Collections;

import org.apache.felix.framework.Felix;
import org.apache.felix.ipojo.InstanceManager;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.mockito.InOrder;

public class HelloWorldImplTest {
    /**
     * Keeps the real System.out so later tests don't write into a captured or mocked stream.
     */
    private final PrintStream console = System.out;
    @Rule
    public TemporaryFolder felixCache = new TemporaryFolder();

    @After
    public void restoreConsole() {
        System.setOut(console);
    }

    @Test
    public void saysHelloWhenDeployedInFelixAndGoodByeWhenFelixStops() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out));
        // Points the bundle cache at a fresh temporary folder, so each run starts with no
        // installed bundles.
        Felix felix = new Felix(Collections.singletonMap("org.osgi.framework.storage", felixCache.getRoot().getPath()));
        felix.start();
        // Installs the bundle holding InstanceManager, found from its code source, so the iPOJO
        // runtime is running before the component bundle starts.
        felix.getBundleContext().installBundle(InstanceManager.class.getProtectionDomain().getCodeSource().getLocation().toString()).start();
        felix.getBundleContext().installBundle("reference:file:target/classes/").start();
        // Polls at most 100 times at 100 ms, about 10 seconds, and stops as soon as anything is
        // printed.
        for (int i = 0; i < 100 && out.size() == 0; i++) {
            Thread.sleep(100); // iPOJO starts the instance on its own thread
        }
        assertEquals("Hello World !\n", out.toString());
        felix.stop();
        // Waits up to 10000 ms so the good-bye line is printed before the final assertion.
        felix.waitForStop(10000);
        assertEquals("Hello World !\nGood bye World !\n", out.toString());
    }

    @Test
    public void managerGetsOnlyTheMethodItRegistered() throws Exception {
        InstanceManager manager = mock(InstanceManager.class);
        // Only "start" is registered, so stop must run without manager callbacks.
        when(manager.getRegistredMethods()).thenReturn(Collections.singleton("start"));
        Constructor<HelloWorldImpl> constructor = HelloWorldImpl.class.getDeclaredConstructor(InstanceManager.class);
        constructor.setAccessible(true);
        HelloWorldImpl pojo = constructor.newInstance(manager);
        PrintStream out = mock(PrintStream.class);
        System.setOut(out);
        pojo.start();
        pojo.stop();
        RuntimeException failure = new IllegalStateException();
        // The third start call fails inside println, so onError must get this exact exception and
        // start must rethrow it.
        doThrow(failure).when(out).println("Hello World !");
        assertSame(failure, assertThrows(IllegalStateException.class, pojo::start));
        InOrder order = inOrder(manager, out);
        order.verify(manager).onEntry(pojo, "start", new Object[0]);
        order.verify(out).println("Hello World !");
        order.verify(manager).onExit(pojo, "start", null);
        order.verify(out).println("Good bye World !");
        order.verify(manager).onError(pojo, "start", failure);
        // The default count of one means the failing start must not reach onExit.
        verify(manager).onExit(any(), any(), any());
        verify(manager, never()).onEntry(any(), eq("stop"), any());
        assertSame(manager, pojo.getComponentInstance());
        assertNull(new HelloWorldImpl().getComponentInstance());
    }
}
