/*
 * In-process event bus. register gives each caller its own PublishSubject filed under a tag, and
 * post looks up the list stored under the event's fully qualified class name and pushes the event
 * to every subject in it. An event therefore reaches only subscribers registered with that class
 * name string as their tag. register and unregister are synchronized, while post reads the
 * concurrent map and the copy-on-write lists without locking.
 */
package com.talbetra.common;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.Subject;

/**
 * 进程内的事件总线（RxJava）。订阅者以事件类名为 tag 注册，post 按事件的类名分发。
 */
public class RxBusManager {

    private static RxBusManager instance;

    /**
     * tag -> 该 tag 下注册的所有 Subject
     */
    private final Map<Object, List<Subject>> subjectMap = new ConcurrentHashMap<Object, List<Subject>>();

    private RxBusManager() {
    }

    public static synchronized RxBusManager getInstance() {
        if (instance == null) {
            instance = new RxBusManager();
        }
        return instance;
    }

    /**
     * 注册：为 tag 新建一个 Subject 并返回
     */
    public synchronized <T> Observable<T> register(Object tag, Class<T> clazz) {
        List<Subject> subjects = subjectMap.get(tag);
        if (subjects == null) {
            subjects = new CopyOnWriteArrayList<Subject>();
            // The list is copy-on-write so post can iterate while another thread registers or
            // unregisters.
            subjectMap.put(tag, subjects);
        }
        Subject<T, T> subject = PublishSubject.create();
        subjects.add(subject);
        return subject;
    }

    /**
     * 取消注册
     */
    public synchronized void unregister(Object tag, Observable<?> observable) {
        List<Subject> subjects = subjectMap.get(tag);
        if (subjects != null) {
            subjects.remove(observable);
            if (subjects.isEmpty()) {
                // An emptied tag is dropped from the map, so a later register starts a fresh list.
                subjectMap.remove(tag);
            }
        }
    }

    /**
     * 发送事件给以该事件类名注册的所有订阅者
     */
    @SuppressWarnings("unchecked")
    public void post(Object event) {
        List<Subject> subjects = subjectMap.get(event.getClass().getName());
        if (subjects != null) {
            for (Subject subject : subjects) {
                subject.onNext(event);
            }
        }
    }
}
