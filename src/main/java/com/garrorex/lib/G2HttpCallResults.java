package com.garrorex.lib;

import java.util.HashMap;

//Results of an HTTP call
public class G2HttpCallResults {

    //the Object being returned
    public Object Data;
    public boolean Success=true; //did the call complete successfully?
    public String Message=""; //Message when success=false

    //Http call specific
    public boolean HttpSuccess=false; //did the HTTP request complete successfully?
    public String HttpMessage=""; //Message when HttpSuccess=false
    public int HttpStatusCode=0; //HTTP Status code
    public HashMap<String,String> HttpHeaders=new HashMap<>(); //available headers
}
