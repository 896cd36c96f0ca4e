/*
 * Lighter data holder for one entry of a flat search list, filled by Jackson from the JSON keys
 * named in its @JsonProperty annotations. It carries location, size, floor and price fields plus a
 * single image title instead of a full image list. All mappings are optional, so absent keys leave
 * fields null. Implementing Serializable lets whole instances go through Java object
 * serialization, which works because every field is an Integer, Double or String.
 */
package tj.adad.lama.async_tasks.download.entity;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class FlatForSearchResult implements Serializable {

    /**
     * Each constant equals a JSON key used below. IMAGE_TITLE_COLUMN here is image_title, whereas
     * FlatDetail uses images for the same constant name, so the two classes' constants cannot be
     * swapped.
     */
    public static final String ID_COLUMN = "id";
    public static final String QUANTITY_OF_ROOMS_COLUMN = "quantity_of_rooms";
    public static final String LIFE_SQUARE_COLUMN = "life_square";
    public static final String TOTAL_SQUARE_COLUMN = "total_square";
    public static final String FLOOR_COLUMN = "floor";
    public static final String NUMBER_OF_STOREYS_COLUMN = "number_of_storeys";
    public static final String PRICE_COLUMN = "price";
    public static final String CURRENCY_COLUMN = "currency";
    public static final String CITY_COLUMN = "city";
    public static final String REGION_COLUMN = "region";
    public static final String STREET_COLUMN = "street";
    public static final String IMAGE_TITLE_COLUMN = "image_title";

    /**
     * Boxed types let a missing key stay null instead of 0, so a caller can tell an unknown room
     * count or floor from a real zero.
     */
    @JsonProperty(required = false, value = "id")
    private Integer id;
    @JsonProperty(required = false, value = "quantity_of_rooms")
    private Integer quantityOfRooms;
    /**
     * These three numbers are read separately and each may be null, so code that joins them into
     * text has to check each one.
     */
    @JsonProperty(required = false, value = "home_number")
    private Integer homeNumber;
    @JsonProperty(required = false, value = "home_slash")
    private Integer homeSlash;
    @JsonProperty(required = false, value = "flat_number")
    private Integer flatNumber;
    /**
     * Areas are Double so decimals in the JSON keep their fraction.
     */
    @JsonProperty(required = false, value = "life_square")
    private Double lifeSquare;
    @JsonProperty(required = false, value = "total_square")
    private Double totalSquare;
    @JsonProperty(required = false, value = "floor")
    private Integer floor;
    @JsonProperty(required = false, value = "number_of_storeys")
    private Integer numberOfStoreys;
    /**
     * Price has no unit of its own; it is read together with currency.
     */
    @JsonProperty(required = false, value = "price")
    private Integer price;
    @JsonProperty(required = false, value = "currency")
    private String currency;
    @JsonProperty(required = false, value = "city")
    private String city;
    @JsonProperty(required = false, value = "region")
    private String region;
    @JsonProperty(required = false, value = "street")
    private String street;
    /**
     * Holds one image name as a plain string, unlike the list kept in FlatDetail, and is null when
     * the reply omits it.
     */
    @JsonProperty(required = false, value = "image_title")
    private String imageTitle;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getQuantityOfRooms() {
        return quantityOfRooms;
    }

    public void setQuantityOfRooms(Integer quantityOfRooms) {
        this.quantityOfRooms = quantityOfRooms;
    }

    public Integer getHomeNumber() {
        return homeNumber;
    }

    public void setHomeNumber(Integer homeNumber) {
        this.homeNumber = homeNumber;
    }

    public Integer getHomeSlash() {
        return homeSlash;
    }

    public void setHomeSlash(Integer homeSlash) {
        this.homeSlash = homeSlash;
    }

    public Integer getFlatNumber() {
        return flatNumber;
    }

    public void setFlatNumber(Integer flatNumber) {
        this.flatNumber = flatNumber;
    }

    public Integer getFloor() {
        return floor;
    }

    public void setFloor(Integer floor) {
        this.floor = floor;
    }

    public Integer getNumberOfStoreys() {
        return numberOfStoreys;
    }

    public void setNumberOfStoreys(Integer numberOfStoreys) {
        this.numberOfStoreys = numberOfStoreys;
    }

    public Integer getPrice() {
        return price;
    }

    public void setPrice(Integer price) {
        this.price = price;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getImageTitle() {
        return imageTitle;
    }

    public void setImageTitle(String imageTitle) {
        this.imageTitle = imageTitle;
    }

    public Double getLifeSquare() {
        return lifeSquare;
    }

    public void setLifeSquare(Double lifeSquare) {
        this.lifeSquare = lifeSquare;
    }

    public Double getTotalSquare() {
        return totalSquare;
    }

    public void setTotalSquare(Double totalSquare) {
        this.totalSquare = totalSquare;
    }
}
