/*
 * Stand-in for the app's API server: a small working replacement, kept in memory, that answers
 * the GET endpoints RestClient names (all but reloadRank, which the app never calls) on
 * 127.0.0.1. Users, friendships, questions with their answers, invitations, given answers and
 * devices are kept; the Telverio team comes from the data file api-server/team.json.
 *
 * XP and rank rule of this replacement: a user earns 10 XP for each correct answer he gives and
 * 2 XP for each wrong one; his rank is 1 + the number of users with more XP.
 *
 * Start on its own: mvn -q compile exec:java@api-server [-Dapi.port=8080]
 */
package stubs.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ApiServer {

    private static class User {
        long id;
        String facebookId;
        String name;
        String email;
        boolean team;
        final Set<Long> friends = new LinkedHashSet<Long>();
    }

    private static class Answer {
        long id;
        String text;
        boolean correct;
    }

    private static class Question {
        long id;
        long authorId;
        String text;
        final List<Answer> answers = new ArrayList<Answer>();
    }

    private static class Record {
        long id;
        long questionId;
        long userId;      // invited friend, or the user who answered
        long otherId;     // inviter, or the chosen answer
        boolean correct;
    }

    private static class Failure extends RuntimeException {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private final HttpServer server;
    private long nextId;
    private final Map<Long, User> users = new LinkedHashMap<Long, User>();
    private final Map<Long, Question> questions = new LinkedHashMap<Long, Question>();
    private final List<Record> invitations = new ArrayList<Record>();
    private final List<Record> givenAnswers = new ArrayList<Record>();
    private final Map<String, Long> devices = new HashMap<String, Long>();

    public ApiServer(int port) throws IOException {
        reset();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> handle(exchange));
        server.start();
    }

    public static void main(String[] args) throws IOException {
        ApiServer apiServer = new ApiServer(Integer.getInteger("api.port", 8080));
        System.out.println("API server replacement listening on " + apiServer.url());
    }

    /** The URL to give the app as its setting telverio.api.url. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/v1.0/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Forgets everything but the team. */
    public synchronized void reset() {
        nextId = 1;
        users.clear();
        questions.clear();
        invitations.clear();
        givenAnswers.clear();
        devices.clear();
        JsonArray team = new JsonParser().parse(new InputStreamReader(
                ApiServer.class.getResourceAsStream("/api-server/team.json"), StandardCharsets.UTF_8)).getAsJsonArray();
        for (JsonElement member : team) {
            JsonObject json = member.getAsJsonObject();
            userFor(json.get("facebookId").getAsString(), json.get("name").getAsString(),
                    json.get("email").getAsString()).team = true;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            body = answer(exchange.getRequestURI().getPath(), query(exchange.getRequestURI().getRawQuery())).toString();
        } catch (Failure failure) {
            status = failure.status;
            body = "{\"error\":\"" + failure.getMessage() + "\"}";
        } catch (RuntimeException e) {
            status = 400;
            body = "{\"error\":\"bad request\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private synchronized JsonElement answer(String path, Map<String, String> q) {
        String call = path.substring(path.lastIndexOf('/', path.lastIndexOf('/') - 1));
        switch (call) {
            case "/users/create-user": {
                JsonObject profile = json(q, "user-profile");
                return number(userFor(text(profile, "facebook-id"), text(profile, "name"), text(profile, "email")).id);
            }
            case "/users/get-user":
                return profile(user(q, "user_id"));
            case "/users/create-friend": {
                User user = user(q, "user_profile_id");
                JsonObject friend = json(q, "friend");
                User other = userFor(text(friend, "facebook-id"), text(friend, "name"), text(friend, "email"));
                befriend(user, other);
                return number(other.id);
            }
            case "/users/get-friends": {
                JsonArray friends = new JsonArray();
                for (long id : user(q, "user_id").friends) {
                    friends.add(friend(users.get(id)));
                }
                return friends;
            }
            case "/users/get-telverio-team-members": {
                JsonArray team = new JsonArray();
                for (User user : users.values()) {
                    if (user.team) {
                        team.add(friend(user));
                    }
                }
                return team;
            }
            case "/users/add-telverio-team": {
                User user = userFor(text(json(q, "user-profile"), "facebook-id"), null, null);
                long added = 0;
                for (User member : new ArrayList<User>(users.values())) {
                    if (member.team && member != user && !user.friends.contains(member.id)) {
                        befriend(user, member);
                        added++;
                    }
                }
                return number(added);
            }
            case "/users/register-device": {
                User user = user(q, "user_id");
                String registrationId = required(q, "registration_id");
                if (devices.containsKey(registrationId)) {
                    return str("exists");
                }
                devices.put(registrationId, user.id);
                return str("ok");
            }
            case "/questions/create-question": {
                User author = user(q, "question_author_id");
                JsonObject json = json(q, "question");
                Question question = new Question();
                question.id = nextId++;
                question.authorId = author.id;
                question.text = text(json, "question");
                if (json.has("answers")) {
                    for (JsonElement element : json.getAsJsonArray("answers")) {
                        Answer answer = new Answer();
                        answer.id = nextId++;
                        answer.text = text(element.getAsJsonObject(), "answer-text");
                        answer.correct = element.getAsJsonObject().get("is-correct").getAsBoolean();
                        question.answers.add(answer);
                    }
                }
                questions.put(question.id, question);
                return number(question.id);
            }
            case "/questions/get-question":
                return question(question(number(q, "question_id")), 0);
            case "/questions/send-invitation": {
                User from = user(q, "user_remote_id");
                Question question = questions.get(number(q, "question_id"));
                JsonObject json = json(q, "friend");
                User to = users.get(Long.parseLong(text(json, "id")));
                if (to == null) {
                    to = findByFacebookId(text(json, "facebook-id"));
                }
                if (question == null || to == null) {
                    return number(0);
                }
                for (Record invitation : invitations) {
                    if (invitation.questionId == question.id && invitation.userId == to.id) {
                        return number(invitation.id);
                    }
                }
                Record invitation = new Record();
                invitation.id = nextId++;
                invitation.questionId = question.id;
                invitation.userId = to.id;
                invitation.otherId = from.id;
                invitations.add(invitation);
                return number(invitation.id);
            }
            case "/questions/get-questions": {
                User user = user(q, "question_opponent_id");
                JsonArray list = new JsonArray();
                for (Question question : questions.values()) {
                    Record invitation = null;
                    for (Record candidate : invitations) {
                        if (candidate.questionId == question.id && candidate.userId == user.id) {
                            invitation = candidate;
                        }
                    }
                    if (question.authorId == user.id || invitation != null) {
                        list.add(question(question, user.id));
                    }
                }
                return list;
            }
            case "/questions/save-answer": {
                User user = user(q, "answer_author_id");
                JsonObject json = json(q, "answer");
                Question question = question(Long.parseLong(text(json, "question-id")));
                // The client's word on correctness counts when it names no answer of the question.
                long answerId = Long.parseLong(text(json, "answer-id"));
                boolean correct = json.get("is-correct").getAsBoolean();
                for (Answer answer : question.answers) {
                    if (answer.id == answerId) {
                        correct = answer.correct;
                    }
                }
                Record given = givenAnswer(question.id, user.id);
                if (given == null) {
                    given = new Record();
                    given.id = nextId++;
                    given.questionId = question.id;
                    given.userId = user.id;
                    given.otherId = answerId;
                    given.correct = correct;
                    givenAnswers.add(given);
                }
                return number(given.id);
            }
            case "/questions/get-answers": {
                User user = user(q, "user_id");
                JsonArray list = new JsonArray();
                for (Record given : givenAnswers) {
                    if (questions.get(given.questionId).authorId == user.id && given.userId != user.id) {
                        JsonObject json = new JsonObject();
                        json.addProperty("remoteId", given.id);
                        json.addProperty("questionId", given.questionId);
                        json.addProperty("answerId", given.otherId);
                        json.addProperty("friendId", given.userId);
                        json.addProperty("isCorrect", given.correct);
                        list.add(json);
                    }
                }
                return list;
            }
            default:
                throw new Failure(404, "no such call");
        }
    }

    private User userFor(String facebookId, String name, String email) {
        if (facebookId == null || facebookId.isEmpty()) {
            throw new Failure(400, "facebook-id missing");
        }
        User user = findByFacebookId(facebookId);
        if (user == null) {
            user = new User();
            user.id = nextId++;
            user.facebookId = facebookId;
            users.put(user.id, user);
        }
        if (name != null) {
            user.name = name;
        }
        if (email != null) {
            user.email = email;
        }
        return user;
    }

    private User findByFacebookId(String facebookId) {
        for (User user : users.values()) {
            if (user.facebookId.equals(facebookId)) {
                return user;
            }
        }
        return null;
    }

    private static void befriend(User one, User other) {
        if (one != other) {
            one.friends.add(other.id);
            other.friends.add(one.id);
        }
    }

    private User user(Map<String, String> q, String key) {
        User user = users.get(number(q, key));
        if (user == null) {
            throw new Failure(404, "no such user");
        }
        return user;
    }

    private Question question(long id) {
        Question question = questions.get(id);
        if (question == null) {
            throw new Failure(404, "no such question");
        }
        return question;
    }

    private Record givenAnswer(long questionId, long userId) {
        for (Record given : givenAnswers) {
            if (given.questionId == questionId && given.userId == userId) {
                return given;
            }
        }
        return null;
    }

    private long xp(User user) {
        long xp = 0;
        for (Record given : givenAnswers) {
            if (given.userId == user.id) {
                xp += given.correct ? 10 : 2;
            }
        }
        return xp;
    }

    private long rank(User user) {
        long xp = xp(user);
        long rank = 1;
        for (User other : users.values()) {
            if (xp(other) > xp) {
                rank++;
            }
        }
        return rank;
    }

    private JsonObject profile(User user) {
        JsonObject json = new JsonObject();
        json.addProperty("remoteId", user.id);
        json.addProperty("facebookId", user.facebookId);
        json.addProperty("name", user.name);
        json.addProperty("email", user.email);
        json.addProperty("xp", xp(user));
        json.addProperty("rank", rank(user));
        return json;
    }

    private JsonObject friend(User user) {
        JsonObject json = profile(user);
        json.addProperty("isTelverioTeamMember", user.team);
        return json;
    }

    /** A question as the viewer sees it: who invited him and the answer he chose, if any. */
    private JsonObject question(Question question, long viewerId) {
        JsonObject json = new JsonObject();
        json.addProperty("remoteId", question.id);
        json.addProperty("questionText", question.text);
        json.addProperty("questionAuthorRemoteId", question.authorId);
        JsonArray answers = new JsonArray();
        for (Answer answer : question.answers) {
            answers.add(answer(answer));
        }
        json.add("answers", answers);
        for (Record invitation : invitations) {
            if (invitation.questionId == question.id && invitation.userId == viewerId) {
                json.addProperty("invitationFromRemoteId", invitation.otherId);
            }
        }
        Record given = givenAnswer(question.id, viewerId);
        if (given != null) {
            json.addProperty("myQuestionAnswerRemoteId", given.otherId);
            for (Answer answer : question.answers) {
                if (answer.id == given.otherId) {
                    json.add("myQuestionAnswer", answer(answer));
                }
            }
        }
        return json;
    }

    private static JsonObject answer(Answer answer) {
        JsonObject json = new JsonObject();
        json.addProperty("remoteId", answer.id);
        json.addProperty("answerText", answer.text);
        json.addProperty("isCorrect", answer.correct);
        return json;
    }

    private static Map<String, String> query(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> q = new HashMap<String, String>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    q.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
                            URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                }
            }
        }
        return q;
    }

    private static String required(Map<String, String> q, String key) {
        String value = q.get(key);
        if (value == null || value.isEmpty()) {
            throw new Failure(400, key + " missing");
        }
        return value;
    }

    private static long number(Map<String, String> q, String key) {
        return Long.parseLong(required(q, key));
    }

    private static JsonObject json(Map<String, String> q, String key) {
        return new JsonParser().parse(required(q, key)).getAsJsonObject();
    }

    private static String text(JsonObject json, String key) {
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : null;
    }

    private static JsonElement number(long value) {
        return new JsonParser().parse(String.valueOf(value));
    }

    private static JsonElement str(String value) {
        return new JsonParser().parse("\"" + value + "\"");
    }
}
