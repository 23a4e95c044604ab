/*
 * Rebuilds the service's adapter choice lists from the platform TCP/IP settings. Only enabled
 * adapters that have an IP address are listed. Three parallel dynamic enums are built from them
 * (descriptions, IP addresses and adapter ids), each led by a NONE entry. All three are set on the
 * service with the same selected ordinal, which is chosen by looking for the previously saved
 * adapter id. getTunnelID separately returns the trimmed text after the last slash of a value.
 */
package com.selnetia.vsp.util;

import com.selnetia.vsp.BVspService;
import com.tridium.platform.tcpip.BTcpIpAdapterSettings;
import com.tridium.platform.tcpip.BTcpIpHostSettings;
import com.tridium.platform.tcpip.BTcpIpPlatformService;

import javax.baja.naming.SlotPath;
import javax.baja.nre.util.Array;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.SlotCursor;
import javax.baja.sys.Sys;

public class VspUtil {
    
    public static void getEthernetAdapter(BVspService vspService)
    {
      // The saved tag is used to find the same adapter again in the fresh list, because its
      // ordinal may differ this time.
      String localAdapterTag = vspService.getLocalAdapterId().getTag();
      int localAdapterOrdinal = vspService.getLocalAdapterId().getOrdinal();
  
      BTcpIpPlatformService service = (BTcpIpPlatformService)Sys.getService(BTcpIpPlatformService.TYPE);
      service.lease();
      BTcpIpHostSettings hostSet = service.getSettings();
  
      // Each of the four arrays starts with NONE at ordinal -1, so position i means the same
      // choice in every array, and each enum has at least one entry.
      Array<Integer> ordinalArray = new Array<Integer>(Integer.class);
      ordinalArray.add(new Integer(-1));
      Array<String> descArray = new Array<String>(String.class);
      descArray.add(BVspService.NONE);
      Array<String> adapterArray = new Array<String>(String.class);    
      adapterArray.add(BVspService.NONE);
      Array<String> ipArray = new Array<String>(String.class);    
      ipArray.add(BVspService.NONE);
      
      boolean localAdapterFound = false;
      // Only listed adapters advance this counter. Ordinals therefore run 0, 1, 2 and so on in
      // cursor order, and each sits one array position later because NONE is first.
      int adapterIndex = 0;
      SlotCursor<?> slotcursor = hostSet.getAdapters().getProperties();
      while(slotcursor.next(BTcpIpAdapterSettings.class))
      {
        BTcpIpAdapterSettings adtSet = (BTcpIpAdapterSettings)slotcursor.get();
        if(adtSet.getIsAdapterEnabled() && !adtSet.getIpAddress().equals(""))
        {
          String strDesc = SlotPath.escape(adtSet.getDescription());
          String strIpAddr = SlotPath.escape(adtSet.getIpAddress());
          String strAdapter = SlotPath.escape(adtSet.getAdapterId());
          // The comparison uses the escaped id, and on a match the saved ordinal is replaced by
          // the adapter's current index.
          if(localAdapterTag.equals(strAdapter))
          {
            localAdapterFound = true;
            localAdapterOrdinal = adapterIndex;
          }
          
          // Each earlier entry equal to the current string appends another suffix. For example,
          // with existing entries NONE, eth and eth$20, a new "eth" first becomes eth$20 and then
          // eth$20$20. Adapter ids are not altered this way.
          for (int descIndex = 0; descIndex < descArray.size(); descIndex++) 
          {
            String existingDesc = descArray.get(descIndex);
            if (existingDesc.equals(strDesc))
              strDesc = strDesc + "$20";
          }
          
          for (int ipIndex = 0; ipIndex < ipArray.size(); ipIndex++) 
          {
            String existingIp = ipArray.get(ipIndex);
            if (existingIp.equals(strIpAddr))
              strIpAddr = strIpAddr + "$20";
          }

          ordinalArray.add(new Integer(adapterIndex++));
          descArray.add(strDesc);
          ipArray.add(strIpAddr);
          adapterArray.add(strAdapter);
        }
      }
      
      Integer boxedOrdinals[] = ordinalArray.trim();
      String[] descriptions = descArray.trim();
      String[] ipAddresses = ipArray.trim();
      String[] adapterIds = adapterArray.trim();

      // BEnumRange.make takes a primitive int array, so the boxed ordinals are copied into one.
      int ordinals[] = new int[boxedOrdinals.length];
      for(int index = 0; index < boxedOrdinals.length; index++) {
        ordinals[index] = boxedOrdinals[index].intValue();
      }
        
      BDynamicEnum enumDesc;
      BDynamicEnum enumIpAddr;
      BDynamicEnum enumAdapter;
      // The saved adapter is kept, at its new ordinal, only if its tag is still listed. Failing that,
      // a single adapter (NONE plus one entry) is chosen; otherwise NONE (-1) is selected.
      if(localAdapterFound)
      {
        enumDesc = BDynamicEnum.make(localAdapterOrdinal, BEnumRange.make(ordinals, descriptions));
        enumIpAddr = BDynamicEnum.make(localAdapterOrdinal, BEnumRange.make(ordinals, ipAddresses));
        enumAdapter = BDynamicEnum.make(localAdapterOrdinal, BEnumRange.make(ordinals, adapterIds));
      }
      else if(ordinals.length == 2)
      {
        // ordinals[1] is 0, the one listed adapter.
        enumDesc = BDynamicEnum.make(ordinals[1], BEnumRange.make(ordinals, descriptions));
        enumIpAddr = BDynamicEnum.make(ordinals[1], BEnumRange.make(ordinals, ipAddresses));
        enumAdapter = BDynamicEnum.make(ordinals[1], BEnumRange.make(ordinals, adapterIds));
      }
      else
      {
        // ordinals[0] is -1, meaning NONE. This applies when no adapter is listed or when several
        // are listed and the saved one is gone.
        enumDesc = BDynamicEnum.make(ordinals[0], BEnumRange.make(ordinals, descriptions));
        enumIpAddr = BDynamicEnum.make(ordinals[0], BEnumRange.make(ordinals, ipAddresses));
        enumAdapter = BDynamicEnum.make(ordinals[0], BEnumRange.make(ordinals, adapterIds));
      }
      // All three enums share one ordinal, so the adapter id, IP address and description stay
      // aligned.
      vspService.setLocalAdapterId(enumAdapter);
      vspService.setLocalIpAddress(enumIpAddr);
      vspService.setLocalAdapter(enumDesc);
    }
    
    public static String getTunnelID (String value)
    {
      // lastIndexOf gives -1 when there is no slash, so idx becomes 0 and the whole value is
      // trimmed. "a/b/ c " gives "c", and a trailing slash gives "".
      int idx = value.lastIndexOf("/") + 1;
      return value.substring (idx).trim();
    }

}
