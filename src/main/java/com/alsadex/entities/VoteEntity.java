/*
 * Splits a semicolon-separated slug into a vote's type, id, question and answers, and lets the
 * vote travel between components as a Parcelable. The private Parcel constructor must read the
 * fields in the order writeToParcel writes them.
 */
package com.alsadex.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A vote read from the slug of a "confi" NFC tag: "type;id;question;answer;answer...".
 */
public class VoteEntity implements Parcelable {

    private final String type;
    private final String id;
    private final String question;
    private final String[] answers;

    public VoteEntity(String slug) {
        // String.split drops trailing empty pieces, so "t;7;Q;A;;" yields four parts; a null slug
        // yields none.
        String[] parts = slug == null ? new String[0] : slug.split(";");
        // At least one answer is required: "t;7;Q" has three parts and throws, as does a null
        // slug.
        if (parts.length < 4) {
            throw new IllegalArgumentException("Unreadable vote: " + slug);
        }
        type = parts[0];
        id = parts[1];
        question = parts[2];
        // "t;7;Q;Yes;No" gives five parts, so answers has 5 − 3 = 2 slots and holds {"Yes", "No"}.
        answers = new String[parts.length - 3];
        System.arraycopy(parts, 3, answers, 0, answers.length);
    }

    private VoteEntity(Parcel in) {
        type = in.readString();
        id = in.readString();
        question = in.readString();
        answers = in.createStringArray();
    }

    public String getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public String getQuestion() {
        return question;
    }

    public String[] getAnswers() {
        return answers;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(id);
        dest.writeString(question);
        // Paired with createStringArray in the Parcel constructor, which rebuilds the array.
        dest.writeStringArray(answers);
    }

    public static final Creator<VoteEntity> CREATOR = new Creator<VoteEntity>() {
        @Override
        public VoteEntity createFromParcel(Parcel in) {
            return new VoteEntity(in);
        }

        @Override
        public VoteEntity[] newArray(int size) {
            return new VoteEntity[size];
        }
    };
}
