package ir.rallelor.dubshow.items;

/**
 * Category tile data; id is the first subcategory's id, 0 when there is none.
 */
public class Item_cat {

    int id;
    String image, title, color;

    public Item_cat(int id, String image, String title, String color) {
        this.id = id;
        this.image = image;
        this.title = title;
        this.color = color;
    }

    public int getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public String getColor() {
        return color;
    }
}
