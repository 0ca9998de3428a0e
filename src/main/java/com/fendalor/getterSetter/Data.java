/*
 * Carries one record of any of several kinds in a single mutable object. Its fields fall into
 * groups by prefix: category variants, orders, addresses, products, cart items, short p and s
 * groups, and title and description. Values go in through setters or the four-argument constructor
 * and come out through matching getters, with no validation, conversion or cross-field logic, and
 * nothing links one group to another. Every money, quantity, date and code value is kept as a
 * String, and any field not set stays null.
 */
package com.fendalor.getterSetter;

import java.util.ArrayList;

/**
 * No equals, hashCode or toString is overridden, so instances compare by identity and print as the
 * default Object string.
 */
public class Data {
    /**
     * Main-category group; neither constructor touches these three strings, so they are set and
     * read only through their own accessors.
     */
    private String mainCategoryID;
    private String mainCategoryName;
    private String mainCategoryImage;
    /**
     * Boxed Boolean, so it has three states: null until set, then true or false. Callers that
     * unbox an unset value get a NullPointerException.
     */
    private Boolean nextSubCat;
    /**
     * subCategoryImage is also where the four-argument constructor puts its image argument.
     */
    private String subCategoryID;
    private String subCategoryName;
    private String subCategoryImage;
    /**
     * categoryID and categoryName are filled by the four-argument constructor as well as by their
     * setters.
     */
    private String categoryID;
    private String categoryName;
    /**
     * categoryProduct is stored exactly as given, with no parsing.
     */
    private String categoryProduct;
    private String sliderImage;
    /**
     * The plant, pot, seed and festival groups repeat the same ID, name, image and next-flag
     * pattern, each with its own fields, so setting one group leaves the others null.
     */
    private String plantCategoryID;
    private String plantCategoryName;
    private String plantCategoryImage;
    private Boolean plantNextCat;
    private String potCategoryID;
    private String potCategoryName;
    private String potCategoryImage;
    /**
     * Declared without private, unlike plantNextCat, so code in com.fendalor.getterSetter can read
     * or write it directly as well as through getPotNextCat and setPotNextCat.
     */
    Boolean potNextCat;
    private String seedCategoryID;
    private String seedCategoryName;
    private String seedCategoryImage;
    /**
     * Package-private, like potNextCat.
     */
    Boolean seedNextCat;
    private String festivalCategoryID;
    private String festivalCategoryName;
    private String festivalCategoryImage;
    /**
     * The festival flag is named festivalNextSubCat, so its accessors are getFestivalNextSubCat
     * and setFestivalNextSubCat rather than a NextCat form.
     */
    private Boolean festivalNextSubCat;
    /**
     * Order group: every field, including amounts and dates, is a String stored as given.
     */
    private String ordersID;
    private String ordersNumber;
    private String ordersUsername;
    private String ordersAddress;
    private String ordersContact;
    private String ordersLandmark;
    private String ordersPincode;
    /**
     * ordersTotal, ordersDiscount, ordersFinaTotal and ordersDeliveryCharge are separate strings,
     * and nothing here computes one from the others. A final total of "450" is therefore never
     * checked against a total of "500" minus a discount of "50".
     */
    private String ordersTotal;
    private String ordersDiscount;
    private String ordersFinaTotal;
    private String ordersDeliveryCharge;
    private String ordersStatus;
    /**
     * No date format is enforced on these strings, so sorting them as text matches time order only
     * if the format the caller stores happens to sort that way.
     */
    private String ordersDeliveryDate;
    private String ordersPlacementDate;
    /**
     * ordersProducts is a single String, not a collection; any structure inside it is up to the
     * caller.
     */
    private String ordersProducts;
    /**
     * Address group, prefixed add; addID is this group's own ID, separate from id, pID and the
     * other IDs.
     */
    private String addID;
    private String addUserName;
    private String addUserMobile;
    private String addUserAddress;
    private String addUserLandmark;
    /**
     * Kept as a String, a pincode such as "012345" keeps its leading zero, which an int would lose
     * by becoming 12345.
     */
    private String addUserPinCode;
    /**
     * Product group: productFinalPrice, productPrice and productDiscount are independent strings
     * with no arithmetic between them.
     */
    private String productID;
    private String productName;
    private String productFinalPrice;
    private String productPrice;
    private String productDiscount;
    /**
     * productQty, like every quantity here, must be parsed before any arithmetic, since "2" + "3"
     * concatenates to "23".
     */
    private String productQty;
    private String productDescription;
    private String productCatName;
    private String productImage;
    /**
     * The cart-item group mirrors the product fields under its own names. cartItemQty is separate
     * from productQty, so changing one leaves the other unchanged.
     */
    private String cartItemID;
    private String cartItemName;
    private String cartItemPrice;
    private String cartItemImage;
    private String cartItemQty;
    /**
     * id and qty are general-purpose fields with no prefix, separate from every grouped ID and
     * quantity.
     */
    private String id;
    private String qty;
    /**
     * Short p-prefixed group; its getters are spelled getpID, getpName, getpPrice and getpQty,
     * with a lower-case p.
     */
    private String pID;
    private String pName;
    private String pPrice;
    private String pQty;
    /**
     * Lets a Data hold a list of further Data objects, so one instance can contain others; it is
     * null until set.
     */
    private ArrayList<Data> allItemInSection;
    /**
     * title and description are package-private, like the s-prefixed fields declared further down.
     */
    String title;


    String description;

    public String getMainCategoryID() {
        return mainCategoryID;
    }

    public void setMainCategoryID(String mainCategoryID) {
        this.mainCategoryID = mainCategoryID;
    }

    public String getMainCategoryName() {
        return mainCategoryName;
    }

    public void setMainCategoryName(String mainCategoryName) {
        this.mainCategoryName = mainCategoryName;
    }

    public String getMainCategoryImage() {
        return mainCategoryImage;
    }

    public void setMainCategoryImage(String mainCategoryImage) {
        this.mainCategoryImage = mainCategoryImage;
    }

    /**
     * Returns the boxed value, so an unset flag comes back as null rather than false.
     */
    public Boolean getNextSubCat() {
        return nextSubCat;
    }

    public void setNextSubCat(Boolean nextSubCat) {
        this.nextSubCat = nextSubCat;
    }

    public String getSubCategoryID() {
        return subCategoryID;
    }

    public void setSubCategoryID(String subCategoryID) {
        this.subCategoryID = subCategoryID;
    }

    public String getSubCategoryName() {
        return subCategoryName;
    }

    public void setSubCategoryName(String subCategoryName) {
        this.subCategoryName = subCategoryName;
    }

    public String getSubCategoryImage() {
        return subCategoryImage;
    }

    public void setSubCategoryImage(String subCategoryImage) {
        this.subCategoryImage = subCategoryImage;
    }

    public String getCategoryID() {
        return categoryID;
    }

    public void setCategoryID(String categoryID) {
        this.categoryID = categoryID;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getCategoryProduct() {
        return categoryProduct;
    }

    public void setCategoryProduct(String categoryProduct) {
        this.categoryProduct = categoryProduct;
    }

    public String getSliderImage() {
        return sliderImage;
    }

    public void setSliderImage(String sliderImage) {
        this.sliderImage = sliderImage;
    }

    public String getPlantCategoryID() {
        return plantCategoryID;
    }

    public void setPlantCategoryID(String plantCategoryID) {
        this.plantCategoryID = plantCategoryID;
    }

    public String getPlantCategoryName() {
        return plantCategoryName;
    }

    public void setPlantCategoryName(String plantCategoryName) {
        this.plantCategoryName = plantCategoryName;
    }

    public String getPlantCategoryImage() {
        return plantCategoryImage;
    }

    public void setPlantCategoryImage(String plantCategoryImage) {
        this.plantCategoryImage = plantCategoryImage;
    }

    public Boolean getPlantNextCat() {
        return plantNextCat;
    }

    public void setPlantNextCat(Boolean plantNextCat) {
        this.plantNextCat = plantNextCat;
    }

    public String getPotCategoryID() {
        return potCategoryID;
    }

    public void setPotCategoryID(String potCategoryID) {
        this.potCategoryID = potCategoryID;
    }

    public String getPotCategoryName() {
        return potCategoryName;
    }

    public void setPotCategoryName(String potCategoryName) {
        this.potCategoryName = potCategoryName;
    }

    public String getPotCategoryImage() {
        return potCategoryImage;
    }

    public void setPotCategoryImage(String potCategoryImage) {
        this.potCategoryImage = potCategoryImage;
    }

    public Boolean getPotNextCat() {
        return potNextCat;
    }

    public void setPotNextCat(Boolean potNextCat) {
        this.potNextCat = potNextCat;
    }

    public String getSeedCategoryID() {
        return seedCategoryID;
    }

    public void setSeedCategoryID(String seedCategoryID) {
        this.seedCategoryID = seedCategoryID;
    }

    public String getSeedCategoryName() {
        return seedCategoryName;
    }

    public void setSeedCategoryName(String seedCategoryName) {
        this.seedCategoryName = seedCategoryName;
    }

    public String getSeedCategoryImage() {
        return seedCategoryImage;
    }

    public void setSeedCategoryImage(String seedCategoryImage) {
        this.seedCategoryImage = seedCategoryImage;
    }

    public Boolean getSeedNextCat() {
        return seedNextCat;
    }

    public void setSeedNextCat(Boolean seedNextCat) {
        this.seedNextCat = seedNextCat;
    }

    public String getFestivalCategoryID() {
        return festivalCategoryID;
    }

    public void setFestivalCategoryID(String festivalCategoryID) {
        this.festivalCategoryID = festivalCategoryID;
    }

    public String getFestivalCategoryName() {
        return festivalCategoryName;
    }

    public void setFestivalCategoryName(String festivalCategoryName) {
        this.festivalCategoryName = festivalCategoryName;
    }

    public String getFestivalCategoryImage() {
        return festivalCategoryImage;
    }

    public void setFestivalCategoryImage(String festivalCategoryImage) {
        this.festivalCategoryImage = festivalCategoryImage;
    }

    public Boolean getFestivalNextSubCat() {
        return festivalNextSubCat;
    }

    public void setFestivalNextSubCat(Boolean festivalNextSubCat) {
        this.festivalNextSubCat = festivalNextSubCat;
    }

    public String getOrdersID() {
        return ordersID;
    }

    public void setOrdersID(String ordersID) {
        this.ordersID = ordersID;
    }

    public String getOrdersNumber() {
        return ordersNumber;
    }

    public void setOrdersNumber(String ordersNumber) {
        this.ordersNumber = ordersNumber;
    }

    public String getOrdersUsername() {
        return ordersUsername;
    }

    /**
     * ordersUsername and ordersContact are independent of addUserName and addUserMobile; filling
     * one group does not fill the other.
     */
    public void setOrdersUsername(String ordersUsername) {
        this.ordersUsername = ordersUsername;
    }

    public String getOrdersAddress() {
        return ordersAddress;
    }

    public void setOrdersAddress(String ordersAddress) {
        this.ordersAddress = ordersAddress;
    }

    public String getOrdersContact() {
        return ordersContact;
    }

    public void setOrdersContact(String ordersContact) {
        this.ordersContact = ordersContact;
    }

    public String getOrdersLandmark() {
        return ordersLandmark;
    }

    public void setOrdersLandmark(String ordersLandmark) {
        this.ordersLandmark = ordersLandmark;
    }

    public String getOrdersPincode() {
        return ordersPincode;
    }

    public void setOrdersPincode(String ordersPincode) {
        this.ordersPincode = ordersPincode;
    }

    public String getOrdersTotal() {
        return ordersTotal;
    }

    public void setOrdersTotal(String ordersTotal) {
        this.ordersTotal = ordersTotal;
    }

    public String getOrdersDiscount() {
        return ordersDiscount;
    }

    public void setOrdersDiscount(String ordersDiscount) {
        this.ordersDiscount = ordersDiscount;
    }

    public String getOrdersFinaTotal() {
        return ordersFinaTotal;
    }

    public void setOrdersFinaTotal(String ordersFinaTotal) {
        this.ordersFinaTotal = ordersFinaTotal;
    }

    public String getOrdersDeliveryCharge() {
        return ordersDeliveryCharge;
    }

    public void setOrdersDeliveryCharge(String ordersDeliveryCharge) {
        this.ordersDeliveryCharge = ordersDeliveryCharge;
    }

    public String getOrdersStatus() {
        return ordersStatus;
    }

    public void setOrdersStatus(String ordersStatus) {
        this.ordersStatus = ordersStatus;
    }

    public String getOrdersDeliveryDate() {
        return ordersDeliveryDate;
    }

    public void setOrdersDeliveryDate(String ordersDeliveryDate) {
        this.ordersDeliveryDate = ordersDeliveryDate;
    }

    public String getOrdersPlacementDate() {
        return ordersPlacementDate;
    }

    public void setOrdersPlacementDate(String ordersPlacementDate) {
        this.ordersPlacementDate = ordersPlacementDate;
    }

    public String getOrdersProducts() {
        return ordersProducts;
    }

    public void setOrdersProducts(String ordersProducts) {
        this.ordersProducts = ordersProducts;
    }

    public String getAddID() {
        return addID;
    }

    public void setAddID(String addID) {
        this.addID = addID;
    }

    public String getAddUserName() {
        return addUserName;
    }

    public void setAddUserName(String addUserName) {
        this.addUserName = addUserName;
    }

    public String getAddUserMobile() {
        return addUserMobile;
    }

    public void setAddUserMobile(String addUserMobile) {
        this.addUserMobile = addUserMobile;
    }

    public String getAddUserAddress() {
        return addUserAddress;
    }

    public void setAddUserAddress(String addUserAddress) {
        this.addUserAddress = addUserAddress;
    }

    public String getAddUserLandmark() {
        return addUserLandmark;
    }

    public void setAddUserLandmark(String addUserLandmark) {
        this.addUserLandmark = addUserLandmark;
    }

    public String getAddUserPinCode() {
        return addUserPinCode;
    }

    public void setAddUserPinCode(String addUserPinCode) {
        this.addUserPinCode = addUserPinCode;
    }

    public String getProductID() {
        return productID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductFinalPrice() {
        return productFinalPrice;
    }

    public void setProductFinalPrice(String productFinalPrice) {
        this.productFinalPrice = productFinalPrice;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(String productPrice) {
        this.productPrice = productPrice;
    }

    public String getProductDiscount() {
        return productDiscount;
    }

    public void setProductDiscount(String productDiscount) {
        this.productDiscount = productDiscount;
    }

    public String getProductQty() {
        return productQty;
    }

    public void setProductQty(String productQty) {
        this.productQty = productQty;
    }

    public String getProductDescription() {
        return productDescription;
    }

    public void setProductDescription(String productDescription) {
        this.productDescription = productDescription;
    }

    public String getProductCatName() {
        return productCatName;
    }

    public void setProductCatName(String productCatName) {
        this.productCatName = productCatName;
    }

    public String getProductImage() {
        return productImage;
    }

    public void setProductImage(String productImage) {
        this.productImage = productImage;
    }

    public String getCartItemID() {
        return cartItemID;
    }

    public void setCartItemID(String cartItemID) {
        this.cartItemID = cartItemID;
    }

    public String getCartItemName() {
        return cartItemName;
    }

    public void setCartItemName(String cartItemName) {
        this.cartItemName = cartItemName;
    }

    public String getCartItemPrice() {
        return cartItemPrice;
    }

    public void setCartItemPrice(String cartItemPrice) {
        this.cartItemPrice = cartItemPrice;
    }

    public String getCartItemImage() {
        return cartItemImage;
    }

    public void setCartItemImage(String cartItemImage) {
        this.cartItemImage = cartItemImage;
    }

    public String getCartItemQty() {
        return cartItemQty;
    }

    public void setCartItemQty(String cartItemQty) {
        this.cartItemQty = cartItemQty;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getQty() {
        return qty;
    }

    public void setQty(String qty) {
        this.qty = qty;
    }

    public String getpID() {
        return pID;
    }

    public void setpID(String pID) {
        this.pID = pID;
    }

    public String getpName() {
        return pName;
    }

    public void setpName(String pName) {
        this.pName = pName;
    }

    public String getpPrice() {
        return pPrice;
    }

    public void setpPrice(String pPrice) {
        this.pPrice = pPrice;
    }

    public String getpQty() {
        return pQty;
    }

    public void setpQty(String pQty) {
        this.pQty = pQty;
    }

    /**
     * Leaves every field null, ready for the setters of whichever group a caller needs.
     */
    public Data() {
    }

    /**
     * Fills only categoryID, categoryName, subCategoryImage and nextSubCat; every other field,
     * including mainCategoryImage, stays null.
     */
    public Data(String categoryId, String categoryName, String categoryImage, Boolean nextSubCategory) {
        this.categoryID = categoryId;
        this.categoryName = categoryName;
        // The image argument goes into subCategoryImage because there is no categoryImage field,
        // so read it back with getSubCategoryImage.
        this.subCategoryImage = categoryImage;
        this.nextSubCat = nextSubCategory;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it are seen by every
     * holder of this Data.
     */
    public ArrayList<Data> getAllItemInSection() {
        return allItemInSection;
    }

    /**
     * Keeps the caller's list by reference, so later changes the caller makes to that list show up
     * here too; null is accepted.
     */
    public void setAllItemInSection(ArrayList<Data> allItemInSection) {
        this.allItemInSection = allItemInSection;
    }

    /**
     * sAmt, like the other s-prefixed fields, is package-private and declared beside its accessors
     * rather than with the fields above.
     */
    String sAmt;

    public String getsAmt() {
        return sAmt;
    }

    public void setsAmt(String sAmt) {
        this.sAmt = sAmt;
    }

    /**
     * sStatus is free text; no set of allowed values is checked.
     */
    String sStatus;

    public String getsStatus() {
        return sStatus;
    }

    public void setsStatus(String sStatus) {
        this.sStatus = sStatus;
    }

    /**
     * Date and time are stored separately as sDate and sTime; combining or parsing them is left to
     * the caller.
     */
    String sDate;

    public String getsDate() {
        return sDate;
    }

    public void setsDate(String sDate) {
        this.sDate = sDate;
    }

    String sTime;

    public String getsTime() {
        return sTime;
    }

    public void setsTime(String sTime) {
        this.sTime = sTime;
    }

    /**
     * sFromName is the last field of the s group; like the rest, it defaults to null.
     */
    String sFromName;

    public String getsFromName() {
        return sFromName;
    }

    public void setsFromName(String sFromName) {
        this.sFromName = sFromName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Like every getter here, returns null until its setter has run; nothing supplies an
     * empty-string default.
     */
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
