package com.renbetor.nearby_chat.nearbychat.restore;

import com.renbetor.nearby_chat.nearbychat.core.observer.Observer;
import com.renbetor.nearby_chat.nearbychat.models.GenericModel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the users, messages and chats of the current session. The getters return raw managers, so
 * callers cast what they take out.
 */
public class RestoreManager {

    private final ModelManager usersRM = new ModelManager();
    private final ModelManager messageRM = new ModelManager();
    private final ModelManager chatRM = new ModelManager();

    public ModelManager getUsersRM() {
        return usersRM;
    }

    public ModelManager getMessageRM() {
        return messageRM;
    }

    public ModelManager getChatRM() {
        return chatRM;
    }

    /**
     * Items kept in the order they were first added, one per id: an item whose id is already held
     * replaces the old one. Every change notifies the registered observers; it may come from any
     * thread.
     */
    public static class ModelManager<T extends GenericModel> {

        private final Map<String, T> items = new LinkedHashMap<>();
        private final List<Observer> observers = new CopyOnWriteArrayList<>();

        public void add(T item) {
            synchronized (items) {
                items.put(item.getId(), item);
            }
            notifyObservers();
        }

        public T remove(String id) {
            T removed;
            synchronized (items) {
                removed = items.remove(id);
            }
            notifyObservers();
            return removed;
        }

        public boolean isExist(String id) {
            synchronized (items) {
                return items.containsKey(id);
            }
        }

        public void clear() {
            synchronized (items) {
                items.clear();
            }
            notifyObservers();
        }

        public List<T> getList() {
            synchronized (items) {
                return new ArrayList<>(items.values());
            }
        }

        public void register(Observer observer) {
            observers.add(observer);
        }

        public void unregister(Observer observer) {
            observers.remove(observer);
        }

        private void notifyObservers() {
            for (Observer observer : observers) {
                observer.update();
            }
        }
    }
}
