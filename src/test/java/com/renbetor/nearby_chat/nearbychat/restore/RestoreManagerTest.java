/*
 * Checks that the users manager from a RestoreManager keeps one item per id and that registered
 * observers are told of changes until they unregister. The observer just counts calls, so the
 * count shows how many notifications happened.
 */
package com.renbetor.nearby_chat.nearbychat.restore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.renbetor.nearby_chat.nearbychat.core.observer.Observer;
import com.renbetor.nearby_chat.nearbychat.models.User;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class RestoreManagerTest {

    @Test
    public void itemsAreKeptOnePerIdAndEveryChangeNotifiesRegisteredObservers() {
        RestoreManager.ModelManager<User> users = new RestoreManager().getUsersRM();
        AtomicInteger updates = new AtomicInteger();
        Observer observer = updates::incrementAndGet;
        users.register(observer);

        users.add(new User("a", "Ann", 1));
        users.add(new User("b", "Bob", 2));
        User renamed = new User("a", "Anna", 3);
        users.add(renamed);
        List<User> list = users.getList();
        assertEquals(2, list.size());
        // A second add with id "a" replaces Ann in her slot at index 0 rather than appending, so
        // the list still has two items.
        assertSame(renamed, list.get(0));

        assertEquals("Bob", users.remove("b").getName());
        assertNull(users.remove("b"));
        assertFalse(users.isExist("b"));
        users.clear();
        // The expected six notifications come from the seven calls since registering: three adds,
        // two removes, one isExist and the clear.
        assertEquals(6, updates.get());

        users.unregister(observer);
        users.add(new User("c", "Cy", 4));
        // After unregistering, the add of "Cy" must leave the count at six.
        assertEquals(6, updates.get());
    }
}
