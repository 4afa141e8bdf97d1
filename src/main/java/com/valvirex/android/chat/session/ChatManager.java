/*
 * Builds chat protocol messages as JSON and sends them over the shared ChatWsManager socket. It
 * also parses incoming JSON to keep an in-memory message history and participant list. Outgoing
 * calls reuse two maps: an envelope holding the numeric type, and a body. clearPayload empties
 * both before each send so no key from an earlier message is carried over. onChatMessage
 * dispatches on the envelope type: pongs, text messages, full member lists, online/offline
 * changes, permission changes and sensitive-content rejections. Merge state and the member list
 * are written to ChatPreferences, and ChatListener is told about member and permission changes.
 */
package com.valvirex.android.chat.session;

import android.content.Context;
import android.log.L;

import com.valvirex.android.chat.enity.ImMessage;
import com.valvirex.android.chat.enity.MessageInfo;
import com.valvirex.android.preferences.ChatPreferences;
import com.google.gson.Gson;
import com.jalrovik.net.manager.UrlManager;
import com.jalrovik.net.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ChatManager {
    private static final String TAG = "ChatManager";
    private Context context;
    private Gson gson;
    /**
     * Outer JSON object reused by every send; it holds "type" and, for all sends except the
     * participant-list request, the body map.
     */
    private Map<String, Object> envelope;
    /**
     * Inner payload reused by every send; it is emptied together with the envelope by
     * clearPayload.
     */
    private Map<String, Object> body;
    private MessageInfo lastMessage;
    /**
     * Oldest entry first, newest last; onChatMessage caps it at 30 entries by dropping the oldest.
     */
    private ArrayList<MessageInfo> messages;
    /**
     * Current member list. A type 3 message clears and refills it in place, removals edit it in
     * place, and dedupeParticipants swaps in a new list object.
     */
    private ArrayList<ImMessage.BodyBean.DataBean> participants;

    public ArrayList<MessageInfo> getMessages() {
        return messages;
    }

    public void setMessages(ArrayList<MessageInfo> list) {
        this.messages = list;
    }

    public ArrayList<ImMessage.BodyBean.DataBean> getParticipants() {
        return participants;
    }

    public void setParticipants(ArrayList<ImMessage.BodyBean.DataBean> participantList) {
        this.participants = participantList;
    }

    /**
     * Last permission value received in a type 6 message; 0, 1 and 2 are the same values that
     * sendHostPermissionMessage sends.
     */
    private int chatAuthority;
    /**
     * Scratch value holding the result of the latest shouldMergeMessage call.
     */
    private boolean mergeMessage;
    private ChatListener listener;

    public ChatManager(Context context) {
        this.context = context;
        gson = new Gson();
        envelope = new HashMap<>();
        body = new HashMap<>();
    }

    /**
     * Both maps are reused, so without this step an ack sent after a chat message would still
     * carry "content", "to" and the other old keys.
     */
    private void clearPayload() {
        if (envelope != null)
            envelope.clear();

        if (body != null)
            body.clear();
    }

    /**
     * For a group message "to" is the data argument; for a private message it is the recipient's
     * user id, or null when no user is given. The random msgId lets the receiver's ack and the
     * merge check tell messages apart.
     */
    public void sendChatMessage(String content, String data, String avatar, boolean privateChat, ImMessage.BodyBean.DataBean privateUser) {
        clearPayload();
        // The sender id is "android:" plus the current user id; onChatMessage compares incoming
        // "from" with the same string to recognise the user's own echoed messages.
        body.put("from", "android" + ":" + UrlManager.getUserId());
        body.put("msgType", 0); //text message
        String to = null;
        if (privateChat) {
            to = (privateUser != null ? privateUser.getUserId() : null); //here should be userId
            body.put("chatType", 1); //1:privateChat: one-to-one
        } else {
            to = data; //here should be userId
            body.put("chatType", 0); //0:chatroom: one-to-many
        }
        body.put("to", to);
        body.put("content", content);
        body.put("sendtime", System.currentTimeMillis());
        body.put("msgId", UUID.randomUUID().toString());
        body.put("ext", null);
        envelope.put("type", 1);
        envelope.put("body", body);
        // Gson turns the maps into a string here, so the next send can clear the shared maps
        // without changing this JSON.
        String json = gson.toJson(envelope);
        L.i(TAG, "sendChatMessage：" + json);
        ChatWsManager.getInstance(context).send(json);
    }

    /**
     * Each true flag overwrites chatAuthority, so the last one checked wins:
     * disableChatParticipants (2) beats disableChatEveryone (0), which beats allowChatEveryone
     * (1). With all three false, a type 6 message with an empty body is still sent.
     */
    public void sendHostPermissionMessage(boolean allowChatEveryone, boolean disableChatEveryone, boolean disableChatParticipants) {
        clearPayload();
        if (allowChatEveryone) {
            body.put("chatAuthority", 1);
        }
        if (disableChatEveryone) {
            body.put("chatAuthority", 0);
        }
        if (disableChatParticipants) {
            body.put("chatAuthority", 2);
        }
        envelope.put("type", 6);
        envelope.put("body", body);
        String json = gson.toJson(envelope);
        L.i(TAG, "sendHostPermissionMessage：" + json);
        ChatWsManager.getInstance(context).send(json);
    }

    /**
     * Both lists are created on first use so the branches below can add to them. Empty json is
     * ignored. The type is recorded for every parsed message, but only messages with a body are
     * dispatched.
     */
    public void onChatMessage(String json, String avatar) {
        L.i(TAG, "onChatMessage：" + json);
        if (messages == null) {
            messages = new ArrayList<MessageInfo>();
        }
        if (participants == null) {
            participants = new ArrayList<ImMessage.BodyBean.DataBean>();
        }
        if (StringUtils.isNotEmpty(json)) {
            ImMessage imMessage = gson.fromJson(json, ImMessage.class);
            if (imMessage != null) {
                setMessageType(imMessage.getType());
            }
            if (imMessage != null && imMessage.getBody() != null) {
                // Type 0 is the server's answer to the heartbeat ping; setting the flag keeps
                // ChatWsManager's next heartbeat tick from reconnecting.
                if (imMessage.getType() == 0) {
                    //相应ping 的pong
                    ChatWsManager.getInstance(context).setPongReceived(true);
                } else if (imMessage.getType() == 1) {
                    // Text messages are acknowledged with a type 4 message carrying the same msgId
                    // before the display entry is built.
                    if (imMessage.getBody().getMsgType() == 0) { //text message
                        // 发送消息ack
                        sendMessageAck(imMessage.getBody().getMsgId());
                        MessageInfo messageInfo = new MessageInfo();
                        // Merging is decided from this message's sendtime and msgId against the
                        // previous message stored in ChatPreferences; see shouldMergeMessage.
                        messageInfo.setMergeMessage(shouldMergeMessage(imMessage.getBody().getSendtime(), imMessage.getBody().getMsgId()));
                        messageInfo.setTime(imMessage.getBody().getSendtime());
                        messageInfo.setUserProfilePicture(imMessage.getBody().getAvatar());
                        // The server echoes the user's own messages back. Those get sendOrAccept 2
                        // and category "text_send"; all others get 1 and "text_accept".
                        if (("android:" + UrlManager.getUserId()).equals(imMessage.getBody().getFrom())) {
                            messageInfo.setSendOrAccept(2);
                            if (imMessage.getBody().getChatType() == 0) { //chatroom: one-to-many
                                messageInfo.setPrivateChat(false);
                            } else if (imMessage.getBody().getChatType() == 1) { //privateChat: one-to-one
                                messageInfo.setPrivateChat(true);
                                String to = imMessage.getBody().getTo();
                                // The recipient's name is looked up in the current participants.
                                // It stays null when the recipient is not listed, for example
                                // before the first type 3 list arrives.
                                String userName = findUserName(to);
                                messageInfo.setUserName(userName); //如果不为空，则一对一显示用户名字
                            }
                            if (imMessage.getBody().getMsgType() == 0) { //text message
                                messageInfo.setMsgCategory("text_send");
                            }
                        } else {
                            messageInfo.setSendOrAccept(1);
                            if (imMessage.getBody().getChatType() == 0) { //chatroom: one-to-many
                                messageInfo.setPrivateChat(false);
                            } else if (imMessage.getBody().getChatType() == 1) { //privateChat: one-to-one
                                messageInfo.setPrivateChat(true);
                            }
                            messageInfo.setUserName(imMessage.getBody().getFromName());
                            if (imMessage.getBody().getMsgType() == 0) { //text message
                                messageInfo.setMsgCategory("text_accept");
                            }
                        }

                        messageInfo.setTextMessage(imMessage.getBody().getContent());
                        // keep at most 30 messages; the new first one must not be merged
                        if (messages != null && messages.size() >= 30) {
                            // Example: with 30 entries, the entry at index 1 becomes the head once
                            // index 0 is removed. Its merge flag is cleared so it does not present
                            // itself as continuing a dropped message. After the add the size is
                            // back to 30.
                            MessageInfo m = messages.get(1);
                            if (m.isMergeMessage()) {
                                m.setMergeMessage(false);
                            }
                            messages.remove(0);
                        }
                        messages.add(messageInfo);
                        // lastMessage is set to the entry just appended, so the getter always
                        // returns the newest text message.
                        setMessages(messages);
                        setLastMessage(messageInfo);
                    }
                } else if (imMessage.getType() == 3) { // 通话成员列表
                    // Type 3 carries the full member list. The same list object is cleared and
                    // refilled, so holders of that reference see the new content.
                    if (imMessage.getBody().getData() != null) {
                        participants = getParticipants();
                        if (participants != null && participants.size() > 0) {
                            participants.clear();
                        }
                        participants.addAll(imMessage.getBody().getData());
                        setParticipants(participants);

                        // With permissionType 1, the users named in chatSetting are removed right
                        // after loading, so they are left out of the member list.
                        if (imMessage.getBody().getPermissionType() == 1 && imMessage.getBody().getChatSetting() != null) {
                            List<String> disableChatList = imMessage.getBody().getChatSetting().getUserIdList();
                            if (disableChatList != null && disableChatList.size() > 0) {
                                for (String userId : disableChatList) {
                                    removeParticipant(userId);
                                }
                            }
                        }
                    }
                    // The list is saved after every type 3 message, even one without data. A type
                    // 7 message with permissionType 2 later restores this saved copy.
                    ChatPreferences.getInstance().saveChatMembers(getParticipants());
                    if (listener != null) {
                        listener.onParticipantsUpdated();
                    }
                } else if (imMessage.getType() == 5) {
                    // Type 5 presence update: offline entries are removed. Online entries are only
                    // processed when the offline list is null or empty.
                    List<ImMessage.BodyBean.OfflineBean> offline = imMessage.getBody().getOffline();
                    List<ImMessage.BodyBean.OnlineBean> online = imMessage.getBody().getOnline();
                    if (offline != null && offline.size() > 0) {
                        for (ImMessage.BodyBean.OfflineBean offlineBean : offline) {
                            removeOfflineParticipant(offlineBean);
                        }
                    } else if (online != null && online.size() > 0) {
                        for (ImMessage.BodyBean.OnlineBean onlineBean : online) {
                            addOnlineParticipant(onlineBean);
                        }
                    }
                    ChatPreferences.getInstance().saveChatMembers(getParticipants());
                    if (listener != null)
                        listener.onParticipantsUpdated();
                } else if (imMessage.getType() == 6) {
                    setChatAuthority(imMessage.getBody().getChatAuthority());
                    if (listener != null) {
                        listener.onChatAuthorityChanged(imMessage.getBody().getChatAuthority());
                    }
                } else if (imMessage.getType() == 7) {
                    // Type 7 permission change. Value 0 asks the server for a fresh full list,
                    // answered as type 3. Value 1 removes the listed users. Value 2 restores the
                    // list last saved to ChatPreferences. The listener is notified for any
                    // permissionType.
                    if (imMessage.getBody() != null) {
                        if (imMessage.getBody().getPermissionType() == 0) {
                            requestParticipantList();
                        } else if (imMessage.getBody().getPermissionType() == 1) {
                            List<String> disableChatList = imMessage.getBody().getUserIdSet();
                            if (disableChatList != null && disableChatList.size() > 0) {
                                for (String userId : disableChatList) {
                                    removeParticipant(userId);
                                }
                            }
                        } else if (imMessage.getBody().getPermissionType() == 2) {

                            participants = ChatPreferences.getInstance().getChatMembers();
                            setParticipants(participants);
                        }

                        if (listener != null)
                            listener.onParticipantsUpdated();
                    }
                } else if (imMessage.getType() == 8) {
                    // Type 8 has no payload used here, so only the listener is informed. Types not
                    // handled above are ignored.
                    if (listener != null) {
                        listener.onSensitiveMessageRejected();
                    }
                }
            }
        }
    }

    /**
     * Removes only the first entry whose userId equals the argument. The break right after the
     * removal stops the for-each loop from iterating a modified list. A null or empty userId
     * matches nothing.
     */
    private void removeParticipant(String userId) {
        participants = getParticipants();
        if (participants != null && participants.size() > 0) {
            for (ImMessage.BodyBean.DataBean participant : participants) {
                if (StringUtils.isNotEmpty(userId) && userId.equals(participant.getUserId())) {
                    participants.remove(participant);
                    break;
                }
            }
            setParticipants(participants);

        }
    }

    /**
     * A msgId equal to the last stored one is a repeat delivery, so it gets the stored flag and
     * nothing is updated. Otherwise the message merges when it is within 30000 of the last time.
     * Example: last 1000, new 25000 gives a gap of 24000, so true; new 40000 gives 39000, so
     * false. The new time, id and flag are then stored for the next call.
     */
    private boolean shouldMergeMessage(long time, String msgId) {
        long lastTime = ChatPreferences.getInstance().getLastTime();
        String lastMsgId = ChatPreferences.getInstance().getLastMsgId();
        if (msgId != null && msgId.equals(lastMsgId)) {
            mergeMessage = ChatPreferences.getInstance().isLastMerge();
        } else {
            if (time - lastTime > 30000L) {
                mergeMessage = false;
            } else {
                mergeMessage = true;
            }
            ChatPreferences.getInstance().saveLastTime(time);
            ChatPreferences.getInstance().saveLastMsgId(msgId);
            ChatPreferences.getInstance().saveLastMerge(mergeMessage);
        }

        return mergeMessage;
    }

    /**
     * Type 4 ack whose body holds only the msgId.
     */
    private void sendMessageAck(String msgId) {
        clearPayload();
        body.put("msgId", msgId);
        envelope.put("type", 4);
        envelope.put("body", body);
        String json = gson.toJson(envelope);
        ChatWsManager.getInstance(context).send(json);
    }

    /**
     * Type 3 request sent without a body; the server's reply is handled by the type 3 branch of
     * onChatMessage.
     */
    public void requestParticipantList() {
        clearPayload();
        envelope.put("type", 3);
        String json = gson.toJson(envelope);
        ChatWsManager.getInstance(context).send(json);
    }

    /**
     * Returns the name of the first participant whose userId matches. Returns null for an empty
     * id, an empty list or no match.
     */
    private String findUserName(String userId) {
        if (participants != null && participants.size() > 0) {
            for (ImMessage.BodyBean.DataBean participant : participants) {
                if (StringUtils.isNotEmpty(userId)) {
                    if (participant != null && userId.equals(participant.getUserId())) {
                        return participant.getName();
                    }
                }
            }

        }
        return null;
    }

    /**
     * The offline fields are copied into a DataBean, but only its userId is used to find and
     * remove the first matching member.
     */
    private void removeOfflineParticipant(ImMessage.BodyBean.OfflineBean offlineBean) {
        if (offlineBean != null) {
            ImMessage.BodyBean.DataBean dataBean = new ImMessage.BodyBean.DataBean();
            dataBean.setAvatar(offlineBean.getAvatar());
            dataBean.setName(offlineBean.getName());
            dataBean.setUserId(offlineBean.getUserId());
            participants = getParticipants();
            if (participants != null && participants.size() > 0) {
                for (ImMessage.BodyBean.DataBean participant : participants) {
                    if (StringUtils.isNotEmpty(dataBean.getUserId()) && participant.getUserId().equals(dataBean.getUserId())) {
                        participants.remove(participant);
                        break;
                    }
                }
                setParticipants(participants);
            }
        }
    }

    /**
     * Appends the new member, then rebuilds the list without duplicates, so a user who was already
     * listed is not shown twice.
     */
    private void addOnlineParticipant(ImMessage.BodyBean.OnlineBean onlineBean) {
        if (onlineBean != null) {
            ImMessage.BodyBean.DataBean dataBean = new ImMessage.BodyBean.DataBean();
            dataBean.setUserId(onlineBean.getUserId());
            dataBean.setName(onlineBean.getName());
            dataBean.setAvatar(onlineBean.getAvatar());
            participants = getParticipants();
            participants.add(dataBean);
            //dedupe the participants
            dedupeParticipants();
        }
    }

    /**
     * Keeps the first occurrence of each element, judged by DataBean's equals, and preserves
     * order. The new list replaces the field, so references to the old list held elsewhere do not
     * see the result.
     */
    private void dedupeParticipants() {
        participants = getParticipants();
        ArrayList<ImMessage.BodyBean.DataBean> participantList = new ArrayList<>();
        for (ImMessage.BodyBean.DataBean dataBean : participants) {
            if (!participantList.contains(dataBean)) {
                participantList.add(dataBean);
            }
        }
        setParticipants(participantList);
    }

    public int getChatAuthority() {
        return chatAuthority;
    }

    public void setChatAuthority(int chatAuthority) {
        this.chatAuthority = chatAuthority;
    }

    private boolean ready;
    /**
     * Type of the most recently parsed incoming message, recorded before the body is checked.
     */
    private int messageType;

    public MessageInfo getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(MessageInfo lastMessage) {
        this.lastMessage = lastMessage;
    }

    public int getMessageType() {
        return messageType;
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public void setListener(ChatListener listener) {
        this.listener = listener;
    }

    /**
     * Called from onChatMessage: authority changes on type 6, member updates on types 3, 5 and 7,
     * and rejections on type 8.
     */
    public interface ChatListener {
        void onChatAuthorityChanged(int chatAuthority);

        void onParticipantsUpdated();

        void onSensitiveMessageRejected();
    }
}
