/*
 * Deserializes a JSON string into one Cart with the shared Jackson mapper, printing the stack
 * trace and returning null when parsing or mapping fails.
 */
package com.quavodex.JSONParser;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.quavodex.model.Cart;

//get cart

public class CartGetter {

    ObjectMapper objectMapper = new ObjectMapper();

    //Constructor

    public CartGetter() {

    }

    public Cart getCartItems(String data) {
        Cart cart = new Cart();

        try {

            cart = new Cart();
            cart = objectMapper.readValue(data, Cart.class);
        } catch (Exception e) {
            e.printStackTrace();
            cart = null;
        }
        return cart;
    }


}
