package ru.cylalio.app.core.model.category;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

/**
 * A catalog category. The server sends the tree through items; the table keeps each category in
 * its own row, linked to its parent by parent_id (null for a top-level category). root marks an
 * entry that opens its products directly instead of a submenu.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = "category")
public class Category implements Parcelable {

    public static final String TABLE_NAME = "category";
    public static final String PARENT_ID = "parent_id";
    public static final String TITLE = "title";

    @DatabaseField(id = true)
    private Long id;

    @DatabaseField(columnName = TITLE)
    private String title;

    @JsonProperty(PARENT_ID)
    @DatabaseField(columnName = PARENT_ID)
    private Long parentId;

    @JsonProperty("first_letter")
    @DatabaseField(columnName = "first_letter")
    private String firstLetter;

    @DatabaseField
    private boolean root;

    /**
     * Child categories. Not stored in the table.
     */
    private List<Category> items;

    /**
     * No-argument constructor needed by Jackson and ORMLite.
     */
    public Category() {
    }

    public Category(Long id, String title, boolean root) {
        this.id = id;
        this.title = title;
        this.root = root;
    }

    /**
     * Only the stored fields travel in a Parcel; items stay behind.
     */
    protected Category(Parcel in) {
        id = (Long) in.readValue(Long.class.getClassLoader());
        title = in.readString();
        parentId = (Long) in.readValue(Long.class.getClassLoader());
        firstLetter = in.readString();
        root = in.readByte() != 0;
    }

    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeString(title);
        dest.writeValue(parentId);
        dest.writeString(firstLetter);
        dest.writeByte((byte) (root ? 1 : 0));
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Long getParentId() {
        return parentId;
    }

    public String getFirstLetter() {
        return firstLetter;
    }

    public boolean isRoot() {
        return root;
    }

    public List<Category> getItems() {
        return items;
    }
}
