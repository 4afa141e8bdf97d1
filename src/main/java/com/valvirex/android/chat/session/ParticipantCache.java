/*
 * Process-wide singleton that holds a shared participant list, plus a message list only created
 * here. addParticipants appends without checking for duplicates, removeParticipant drops the first
 * entry with a matching userId, and getParticipants hands out the live list. The constructor is
 * public, so separate instances can exist next to the one getInstance shares.
 */
package com.valvirex.android.chat.session;

import com.valvirex.android.chat.enity.ImMessage;
import com.valvirex.android.chat.enity.MessageInfo;

import java.util.ArrayList;
import java.util.List;

public class ParticipantCache {
    private static volatile ParticipantCache instance;
    private ArrayList<ImMessage.BodyBean.DataBean> participants;
    private ArrayList<MessageInfo> messages;
    public ParticipantCache() {
        participants = new ArrayList<ImMessage.BodyBean.DataBean>();
        messages = new ArrayList<MessageInfo>();
    }

    /**
     * Same double-checked locking as ChatWsManager; volatile makes the shared instance visible
     * fully built to other threads.
     */
    public static ParticipantCache getInstance() {
        if (instance == null) { // 检查实例，如果不存在，就进入同步代码块
            synchronized (ParticipantCache.class) { // 只有第一次才彻底执行这里的代码
                if (instance == null) { // 进入同步代码块后，再次检查实例是否存在，如果不存在，就在同步的情况下创建一个实例
                    instance = new ParticipantCache();
                }
            }
        }
        return instance;
    }
    /**
     * Appends the list first and then the single item; a null or empty list and a null item are
     * skipped, and entries already present are added again.
     */
    public void addParticipants(List<ImMessage.BodyBean.DataBean> participantList,ImMessage.BodyBean.DataBean data){
        if(participants == null){
            participants = new ArrayList<ImMessage.BodyBean.DataBean>();
        }

        if(participantList != null && participantList.size() > 0){
            participants.addAll(participantList);
        }
        if(data != null){
            participants.add(data);
        }

    }
    /**
     * Removes only the first match; the break stops the for-each loop right after modifying the
     * list. A null userId or an empty list does nothing.
     */
    public void removeParticipant(String userId){
        if(participants != null && participants.size() > 0){
            if(userId != null){
                for (ImMessage.BodyBean.DataBean participant : participants) {
                    if(userId.equals(participant.getUserId())){
                        participants.remove(participant);
                        break;
                    }
                }
            }

        }
    }
    /**
     * The live list is returned, so changes made by callers change the cache.
     */
    public ArrayList<ImMessage.BodyBean.DataBean> getParticipants() {
        return participants;
    }
    public void clearParticipants(){
        if(participants != null && participants.size() >0 ) {
            participants.clear();
        }
    }
}
