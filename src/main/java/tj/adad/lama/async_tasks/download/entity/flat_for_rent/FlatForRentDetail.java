/*
 * Maps one flat-for-rent listing's full record to and from JSON with Jackson. Each private field
 * carries a @JsonProperty naming its snake_case key, and getter/setter pairs pass values straight
 * through with no checks or conversions. The public *_COLUMN constants at the end repeat some of
 * those keys as plain strings, so other code can use the same names without reading the
 * annotations.
 */
package tj.adad.lama.async_tasks.download.entity.flat_for_rent;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class FlatForRentDetail {

    /**
     * Every key is marked required = false, so a payload that lacks it still binds and the field
     * keeps its default: null for these boxed types, or the empty list for images.
     */
    @JsonProperty(required = false, value= "id")
    private Integer id;

    /**
     * Numbers are boxed Integer and Double so an absent key (null) stays distinct from a real 0.
     */
    @JsonProperty(required = false, value= "quantity_of_rooms")
    private Integer quantityOfRooms;

    @JsonProperty(required = false, value= "home_number")
    private Integer homeNumber;

    /**
     * home_slash is a separate Integer next to home_number; nothing in this class combines the two
     * into one address.
     */
    @JsonProperty(required = false, value= "home_slash")
    private Integer homeSlash;

    @JsonProperty(required = false, value= "flat_number")
    private Integer flatNumber;
    /**
     * Areas are Double, so fractional values such as 42.5 survive; a plain JSON integer such as 42
     * also binds and is stored as 42.0.
     */
    @JsonProperty(required = false, value= "life_square")
    private Double lifeSquare;
    @JsonProperty(required = false, value= "total_square")
    private Double totalSquare;
    @JsonProperty(required = false, value= "description")
    private String description;
    @JsonProperty(required = false, value= "floor")
    private Integer floor;
    @JsonProperty(required = false, value= "number_of_storeys")
    private Integer numberOfStoreys;
    /**
     * price is a bare Integer; its unit comes only from the separate price_for and currency
     * strings, which this class never checks against each other.
     */
    @JsonProperty(required = false, value= "price")
    private Integer price;
    @JsonProperty(required = false, value= "price_for")
    private String priceFor;
    @JsonProperty(required = false, value= "currency")
    private String currency;
    @JsonProperty(required = false, value= "city")
    private String city;
    @JsonProperty(required = false, value= "region")
    private String region;
    @JsonProperty(required = false, value= "street")
    private String street;
    @JsonProperty(required = false, value= "type_of_flat")
    private String typeOfFlat;
    /**
     * withBalcony and withElevator are Strings, so whatever text the payload sends is stored
     * unparsed rather than turned into a boolean.
     */
    @JsonProperty(required = false, value= "with_balcony")
    private String withBalcony;
    @JsonProperty(required = false, value= "with_elevator")
    private String withElevator;
    @JsonProperty(required = false, value= "phone_number")
    private String phoneNumber;
    @JsonProperty(required = false, value= "name_of_adv_person")
    private String nameOfAdvPerson;
    @JsonProperty(required = false, value= "user_id")
    private Integer userId;
    /**
     * Starting with an empty list means a payload without "images" still gives callers a list to
     * iterate instead of null.
     */
    @JsonProperty(required = false, value= "images")
    private List<String> images = new ArrayList<>();

    /**
     * No accessor validates or copies its value, so calling the setters in any order gives the
     * same state.
     */
    public Integer getHomeSlash() {
        return homeSlash;
    }

    public void setHomeSlash(Integer homeSlash) {
        this.homeSlash = homeSlash;
    }

    public Integer getHomeNumber() {
        return homeNumber;
    }

    public void setHomeNumber(Integer homeNumber) {
        this.homeNumber = homeNumber;
    }

    public Integer getFlatNumber() {
        return flatNumber;
    }

    public void setFlatNumber(Integer flatNumber) {
        this.flatNumber = flatNumber;
    }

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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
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

    public String getPriceFor() {
        return priceFor;
    }

    public void setPriceFor(String priceFor) {
        this.priceFor = priceFor;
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

    /**
     * Returns the stored list instance itself, so a caller that adds or removes entries changes
     * this object's images too.
     */
    public List<String> getImages() {
        return images;
    }

    /**
     * Keeps the reference it is given without copying; passing null replaces the empty-list
     * default, and getImages then returns null.
     */
    public void setImages(List<String> images) {
        this.images = images;
    }

    public String getTypeOfFlat() {
        return typeOfFlat;
    }

    public void setTypeOfFlat(String typeOfFlat) {
        this.typeOfFlat = typeOfFlat;
    }

    public String getWithBalcony() {
        return withBalcony;
    }

    public void setWithBalcony(String withBalcony) {
        this.withBalcony = withBalcony;
    }

    public String getWithElevator() {
        return withElevator;
    }

    public void setWithElevator(String withElevator) {
        this.withElevator = withElevator;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getNameOfAdvPerson() {
        return nameOfAdvPerson;
    }

    public void setNameOfAdvPerson(String nameOfAdvPerson) {
        this.nameOfAdvPerson = nameOfAdvPerson;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public static final String FLAT_TYPE_COLUMN = "type_of_flat";
    public static final String PHONE_NUMBER_COLUMN = "phone_number";
    public static final String NAME_OF_ADV_PERSON_COLUMN = "name_of_adv_person";
    public static final String USER_ID_COLUMN = "user_id";
    public static final String ID_COLUMN = "id";
    public static final String QUANTITY_OF_ROOMS_COLUMN = "quantity_of_rooms";
    public static final String LIFE_SQUARE_COLUMN = "life_square";
    public static final String TOTAL_SQUARE_COLUMN = "total_square";
    public static final String FLOOR_COLUMN = "floor";
    public static final String NUMBER_OF_STOREYS_COLUMN = "number_of_storeys";
    public static final String PRICE_COLUMN = "price";
    public static final String CURRENCY_COLUMN = "currency";
    public static final String CITY_COLUMN = "city";
    /**
     * Here the constant holds "images", the list key, while FlatForRentSearchResult uses the same
     * constant name for "image_title".
     */
    public static final String IMAGE_TITLE_COLUMN = "images";
    public static final String REGION_COLUMN = "region";
    public static final String STREET_COLUMN = "street";
}
