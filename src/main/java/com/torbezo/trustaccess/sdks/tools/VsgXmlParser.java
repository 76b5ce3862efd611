/*
 * Turns XML text from the gateway into data the client uses. There are four entry points, one per
 * document kind: login responses and resource configuration, registration members, server version
 * and password modes, and update package details. Each one builds a DOM tree and checks the root
 * element's name. It then walks the children and copies attributes into the shared VpnProfile and
 * UserProfile singletons, and for the version document also into AuthService. Only the login
 * response is handed back to the caller as a map. Everything else is written into that shared
 * state, so the order in which elements appear decides which values win.
 */
package com.torbezo.trustaccess.sdks.tools;

import android.util.Log;

import com.torbezo.trustaccess.sdks.data.profile.CsAddrInfo;
import com.torbezo.trustaccess.sdks.data.profile.GroupResourceInfo;
import com.torbezo.trustaccess.sdks.data.profile.GroupResourceInfo.GroupResourceType;
import com.torbezo.trustaccess.sdks.data.profile.HostItem;
import com.torbezo.trustaccess.sdks.data.profile.InternetExceptionInfo;
import com.torbezo.trustaccess.sdks.data.profile.IntranetInfo;
import com.torbezo.trustaccess.sdks.data.profile.NcTunnelInfo;
import com.torbezo.trustaccess.sdks.data.profile.RemoteResourceInfo;
import com.torbezo.trustaccess.sdks.data.profile.SecureRouteInfo;
import com.torbezo.trustaccess.sdks.data.profile.SecureRouteInfo.SecureRouteType;
import com.torbezo.trustaccess.sdks.data.profile.TcpResourceInfo;
import com.torbezo.trustaccess.sdks.data.profile.TcpUdpAddrInfo;
import com.torbezo.trustaccess.sdks.data.profile.TerminalRegisterInfo;
import com.torbezo.trustaccess.sdks.data.profile.Transform;
import com.torbezo.trustaccess.sdks.data.profile.UpdateVersionInfo;
import com.torbezo.trustaccess.sdks.data.profile.UserProfile;
import com.torbezo.trustaccess.sdks.data.profile.VpnProfile;
import com.torbezo.trustaccess.sdks.data.profile.VpnProfile.NC_VERSION;
import com.torbezo.trustaccess.sdks.data.profile.WebResourceInfo;
import com.torbezo.trustaccess.sdks.data.profile.WebShortCutInfo;
import com.torbezo.trustaccess.sdks.logic.AuthService;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Stateless apart from the static lock, so every method is static. Results land in objects fetched
 * through VpnProfile.getVpnProfile() and UserProfile.getUserProfile(), not in this class.
 */
public class VsgXmlParser {
    private final static String TAG = "VsgXmlParser";
    /**
     * Evaluates to "VsgXmlParser:" and is prepended to error logs from the response, resource and
     * tunnel paths. The registration, version and update paths log without it.
     */
    private final static String ERR_LOG_RREFIX = VsgXmlParser.class.getSimpleName() + ":";

    /**
     * Held only while the resource profile is cleared and refilled, so two resource documents
     * cannot interleave their writes. The other entry points write to the same profiles without
     * taking it.
     */
    private static final Object vsgParserLock = new Object();
    /**
     * Attribute names copied out of a RESPONSE document. Any attribute whose name is not in this
     * list is ignored.
     */
    private static final String[] responseKeyArray = new String[]{VsgResponseKeys.RESPONSE_CODE,
            VsgResponseKeys.RESPONSE_MSG, VsgResponseKeys.RESPONSE_SID_NAME, VsgResponseKeys.RESPONSE_STATUS,
            VsgResponseKeys.RESPONSE_LEN, VsgResponseKeys.RESPONSE_URL, VsgResponseKeys.RESPONSE_DATE_GMT,
            VsgResponseKeys.RESPONSE_SMS_TIMEOUT, VsgResponseKeys.RESPONSE_HOSTID};

    /**
     * Dispatches on the root element name. RESPONSE returns a map of response attributes.
     * INTERGRATION_INFO refills VpnProfile and returns an empty map to signal success. Any other
     * root, or a parse or I/O failure, returns null. A NumberFormatException from Integer.parseInt
     * in the resource path is not among the caught exceptions, so it reaches the caller.
     */
    public static HashMap<String, String> parseVsgXml(byte[] info) {
        DocumentBuilder db;
        Document doc;
        try {
            // A new factory and builder are made on every call, so no parser state is shared
            // between calls or threads.
            db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            doc = db.parse(new ByteArrayInputStream(info));
            Element docElement = doc.getDocumentElement();
            NodeList childNodeList = docElement.getChildNodes();
            String nodeTagName = docElement.getNodeName();
            if (nodeTagName.compareTo("RESPONSE") == 0)// 认证报文
            {
                return parseResponseNodeList(childNodeList);
            } else if (nodeTagName.compareTo("INTERGRATION_INFO") == 0)// 资源配置
            {
                // Clearing and parsing happen under one lock so a concurrent reader of the same
                // document kind never sees old and new resources mixed. If parsing throws partway
                // through, the profile keeps whatever was added before the throw.
                synchronized (vsgParserLock) {
                    VpnProfile.getVpnProfile().clearData();
                    parseResourceNodeList(childNodeList);
                }
                // An empty map, not null, tells the caller that the configuration document was
                // recognised and applied.
                return new HashMap<String, String>();
            } else {
                Log.e(TAG, ERR_LOG_RREFIX + "Cann't recogize the node name:" + nodeTagName);
                return null;
            }
        } catch (ParserConfigurationException e) {
            Log.e(TAG, ERR_LOG_RREFIX + "DocumentBuilder cannot be created!");
            e.printStackTrace();
            return null;
        } catch (SAXException e) {
            Log.e(TAG, ERR_LOG_RREFIX + "Parse version xml failed!");
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            Log.e(TAG, ERR_LOG_RREFIX + "Parse version xml failed!");
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads attributes from every element child of the root, not from the root itself. When two
     * children carry the same key, the later child's value overwrites the earlier one. For
     * example, if both have code, the second code is kept.
     */
    private static HashMap<String, String> parseResponseNodeList(NodeList nodeList) {
        HashMap<String, String> responseMap = new HashMap<String, String>();
        int length = nodeList.getLength();
        for (int i = 0; i < length; i++) {
            Node node = nodeList.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                NamedNodeMap nm = node.getAttributes();
                // Looks each known key up on the element. Missing keys simply leave no entry, so
                // callers must treat an absent key as "not sent".
                for (int j = 0; j < responseKeyArray.length; ++j) {
                    Node tmpNode = nm.getNamedItem(responseKeyArray[j]);
                    if (tmpNode != null) {
                        responseMap.put(responseKeyArray[j], tmpNode.getNodeValue());
                    }
                }
            }
        }
        return responseMap;
    }

    /**
     * Handles each top-level child of INTERGRATION_INFO in document order. Several branches read
     * the NC version that the VERSION branch sets. For that version to affect RESOURCE_LIST tunnel
     * handling, VERSION must appear before RESOURCE_LIST in the document.
     */
    private static void parseResourceNodeList(NodeList nodeList) {
        final int length = nodeList.getLength();

        VpnProfile vpnData = VpnProfile.getVpnProfile();
        UserProfile userData = UserProfile.getUserProfile();
        for (int i = 0; i < length; i++) {
            Node node = nodeList.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                String nodeName = node.getNodeName();
                switch (nodeName) {
                case "USER":
                    NamedNodeMap nm_user = node.getAttributes();

                    Node tmpNew = nm_user.getNamedItem("name");
                    if (tmpNew != null) {
                        userData.setUserName(tmpNew.getNodeValue());
                    }
                    tmpNew = nm_user.getNamedItem("type");
                    if (tmpNew != null) {
                        // Numeric attributes go through Integer.parseInt, so a non-numeric value
                        // throws NumberFormatException out of the whole parse.
                        userData.setIntergrationUserType(Integer.parseInt(tmpNew.getNodeValue()));
                    }
                    tmpNew = nm_user.getNamedItem("internet-access");
                    if (tmpNew != null) {
                        VpnProfile.getVpnProfile().setInternetAccess(Integer.parseInt(tmpNew.getNodeValue()));
                    }
                    tmpNew = nm_user.getNamedItem("modify_flag");
                    if (tmpNew != null) {
                        int modifyFlag = Integer.parseInt(tmpNew.getNodeValue());
                        userData.setEnablePasswordReset(modifyFlag);
                    }
                    tmpNew = nm_user.getNamedItem("client_jump_pskey");
                    if (tmpNew != null) {
                        String clientJumpPskey = tmpNew.getNodeValue();
                        userData.setClientJumpPskey(clientJumpPskey);
                    }

                    break;
                // The two post-processing calls run only after every child of the list has been
                // added, so they see all group, web and TCP entries at once.
                case "RESOURCE_LIST":
                    parseNode_RESOURCE_LIST(node);
                    VpnProfile.getVpnProfile().addGroupResourceAndShortCutToWebResource();
                    VpnProfile.getVpnProfile().addGroupTcpResourceToTcpResource();
                    break;
                case "SESSION":
                    // Re-fetches the user profile singleton. This is the same object the local
                    // already holds unless the singleton was replaced.
                    userData = UserProfile.getUserProfile();
                    NamedNodeMap nmMap = node.getAttributes();
                    Node tmp = nmMap.getNamedItem("id");
                    if (tmp != null) {
                        VpnProfile.getVpnProfile().setSessionId(tmp.getNodeValue());
                    }
                    tmp = nmMap.getNamedItem("collect_machineinfo");
                    if (tmp != null) {
                        userData.setNeedCollectMachineInfo(Integer.parseInt(tmp.getNodeValue()));
                    }

                    tmp = nmMap.getNamedItem("detect_interval");
                    if (tmp != null) {
                        userData.setDetectInterval(Integer.parseInt(tmp.getNodeValue()));
                    }
                    break;
                case "DNS_INFO":
                    parseNode_DNS_INFO(node);
                    break;
                case "INTRANET_LIST":
                    parseNode_INTRANET_LIST(node);
                    break;
                case "INTERNET_EXCEPTION_LIST":
                    parseNode_INTERNET_EXCEPTION_LIST(node);
                    break;
                // A major version of 1 or higher selects NC_V1 and 0 or below selects NC_V0. For
                // example, major="2" gives NC_V1 and major="0" gives NC_V0. The same number is
                // also stored as the user profile's major version.
                case "VERSION":
                    NamedNodeMap nm = node.getAttributes();
                    Node major = nm.getNamedItem("major");
                    if (major != null) {
                        if (Integer.parseInt(major.getNodeValue()) >= 1) {
                            vpnData.setNcVersion(NC_VERSION.NC_V1);
                        } else {
                            vpnData.setNcVersion(NC_VERSION.NC_V0);
                        }
                        userData.setVersionMajor(Integer.parseInt(major.getNodeValue()));
                    }

                    Node minor = nm.getNamedItem("minor");
                    if (minor != null) {
                        userData.setVersionMinor(Integer.parseInt(minor.getNodeValue()));
                    }
                // The VERSION case falls through to here, and default does nothing, so the
                // fall-through has no effect.
                default:
                    break;
                }
            }
        }
    }

    /**
     * Only element children are handled. Each recognised resource kind is parsed into its own info
     * object and appended to the profile. NC_RESOURCE instead writes tunnels straight into the
     * profile.
     */
    private static void parseNode_RESOURCE_LIST(Node node) {
        NodeList childList = node.getChildNodes();
        int length = childList.getLength();
        for (int i = 0; i < length; i++) {
            Node n = childList.item(i);
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                String nodeName = n.getNodeName();
                switch (nodeName) {
                case "REMOTE_RESOURCE":
                    VpnProfile.getVpnProfile().addRemoteResourceInfo(parseNode_REMOTE_RESOURCE(n));
                    break;
                case "TCPUDP_RESOURCE":
                    // Top-level TCP/UDP resources are marked as not belonging to a group.
                    // Resources inside GROUP_RESOURCE pass true instead.
                    VpnProfile.getVpnProfile().addTcpResourceInfo(parseNode_TCP_RESOURCE(n, false));
                    break;
                case "GROUP_RESOURCE":
                    VpnProfile.getVpnProfile().addGroupResourceInfos(parseNode_GROUP_RESOURCE(n));
                    break;
                case "NC_RESOURCE":
                    parseNode_NC_RESOURCE(n);
                    break;
                case "WEB_RESOURCE":
                    VpnProfile.getVpnProfile().addWebResourceInfo(parseNode_WEB_RESOURCE(n));
                    break;
                default:
                    break;
                }
            }
        }
    }

    /**
     * Builds one TCP/UDP resource from its attributes, then appends any address children. A
     * resource can end up with addresses from both the addr attribute and TCPUDP_IP or
     * TCPUDP_DOMAIN children.
     */
    private static TcpResourceInfo parseNode_TCP_RESOURCE(Node node, boolean bGroupResource) {
        TcpResourceInfo tcpResourceInfo = new TcpResourceInfo();
        tcpResourceInfo.setIsGroupResource(bGroupResource);
        NamedNodeMap nmMap = node.getAttributes();

        Node tmpNew = nmMap.getNamedItem("name");
        if (tmpNew != null) {
            tcpResourceInfo.setName(tmpNew.getNodeValue());
        }

        tmpNew = nmMap.getNamedItem("protocol");
        if (tmpNew != null) {
            tcpResourceInfo.setProtocol(tmpNew.getNodeValue());
        }

        tmpNew = nmMap.getNamedItem("mapid");
        if (tmpNew != null) {
            tcpResourceInfo.setMapid(tmpNew.getNodeValue());
        }

        tmpNew = nmMap.getNamedItem("display");
        if (tmpNew != null) {
            // Here display goes through Utils.stringToBoolean. Web resources instead parse display
            // as an int.
            tcpResourceInfo.setDisplay(Utils.stringToBoolean(tmpNew.getNodeValue()));
        }

        tmpNew = nmMap.getNamedItem("addr");
        if (tmpNew != null) {
            // Sorts the single addr attribute. An IPv4 or IPv6 literal becomes an address entry
            // and a domain goes to the domain list. A value that passes none of the three checks
            // is dropped without any log.
            if (Utils.isIpv4(tmpNew.getNodeValue()) || Utils.isIpv6(tmpNew.getNodeValue())) {
                TcpUdpAddrInfo tcpUdpAddrInfo = new TcpUdpAddrInfo();
                tcpUdpAddrInfo.setAddr(tmpNew.getNodeValue());
                tcpResourceInfo.addTcpUdpAddrInfo(tcpUdpAddrInfo);
            } else if (Utils.isDomain(tmpNew.getNodeValue())) {
                tcpResourceInfo.addTcpUdpDomainInfos(tmpNew.getNodeValue());
            }
        }

        tmpNew = nmMap.getNamedItem("port");
        if (tmpNew != null) {
            tcpResourceInfo.setPort(tmpNew.getNodeValue());
        }

        tmpNew = nmMap.getNamedItem("notice");
        if (tmpNew != null) {
            tcpResourceInfo.setNotice(tmpNew.getNodeValue());
        }

        tmpNew = nmMap.getNamedItem("status");
        if (tmpNew != null) {
            tcpResourceInfo.setStatus(Integer.parseInt(tmpNew.getNodeValue()));
        }

        tmpNew = nmMap.getNamedItem("istcp");
        if (tmpNew != null) {
            // Only the value 1 means TCP. Any other number, such as 0 or 2, gives false.
            tcpResourceInfo.setIsTcp(Integer.parseInt(tmpNew.getNodeValue()) == 1);
        }

        tmpNew = nmMap.getNamedItem("cmd");
        if (tmpNew != null) {
            tcpResourceInfo.setCmd(tmpNew.getNodeValue());
        }

        tmpNew = nmMap.getNamedItem("http_url");
        if (tmpNew != null) {
            tcpResourceInfo.setHttpUrl(tmpNew.getNodeValue());
        }

        tmpNew = nmMap.getNamedItem("sso_type");
        if (tmpNew != null) {
            tcpResourceInfo.setSsoType(Integer.parseInt(tmpNew.getNodeValue()));
        }

        tmpNew = nmMap.getNamedItem("sso_modifiable");
        if (tmpNew != null) {
            tcpResourceInfo.setSsoModifiable(Integer.parseInt(tmpNew.getNodeValue()));
        }

        tmpNew = nmMap.getNamedItem("sso_name");
        if (tmpNew != null) {
            tcpResourceInfo.setSsoName(tmpNew.getNodeValue());
        }

        // A non-empty value is Base64-decoded by Utils.decryptionBase64. The bytes go through
        // AuthService.aesCbcEncry with false, and the result becomes a String in the platform
        // default charset. An empty attribute stores an empty password rather than leaving the
        // field unset.
        tmpNew = nmMap.getNamedItem("sso_pwd");
        if (tmpNew != null) {
            String ssoPwd = tmpNew.getNodeValue();
            if (ssoPwd != null && !ssoPwd.isEmpty()) {
                byte[] temp = Utils.decryptionBase64(ssoPwd);
                tcpResourceInfo.setSsoPwd(new String(AuthService.aesCbcEncry(temp, false)));
            } else {
                tcpResourceInfo.setSsoPwd("");
            }
        }
        tmpNew = nmMap.getNamedItem("authority");
        if (tmpNew != null) {
            tcpResourceInfo.setAuthofity(Integer.parseInt(tmpNew.getNodeValue()));
        }

        // Runs after the attributes, so addresses from child elements are appended after the one
        // taken from the addr attribute.
        parseNode_TCPUDP_ADDR(tcpResourceInfo, node);

        return tcpResourceInfo;
    }

    /**
     * Every TCPUDP_IP child adds an address entry, even one without an addr attribute, in which
     * case the entry is left unset. A TCPUDP_DOMAIN child without addr adds nothing.
     */
    private static void parseNode_TCPUDP_ADDR(TcpResourceInfo tcpResourceInfo, Node node) {
        NodeList childList = node.getChildNodes();
        int length = childList.getLength();
        for (int i = 0; i < length; i++) {
            Node n = childList.item(i);
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                String nodeName = n.getNodeName();
                switch (nodeName) {
                case "TCPUDP_IP":
                    TcpUdpAddrInfo tcpUdpAddrInfo = new TcpUdpAddrInfo();
                    NamedNodeMap nmMap = n.getAttributes();
                    Node tmp = nmMap.getNamedItem("addr");
                    if (tmp != null) {
                        tcpUdpAddrInfo.setAddr(tmp.getNodeValue());
                    }
                    tcpResourceInfo.addTcpUdpAddrInfo(tcpUdpAddrInfo);
                    break;

                case "TCPUDP_DOMAIN":
                    nmMap = n.getAttributes();
                    tmp = nmMap.getNamedItem("addr");
                    if (tmp != null) {
                        tcpResourceInfo.addTcpUdpDomainInfos(tmp.getNodeValue());
                    }

                    break;
                default:
                    break;
                }
            }
        }

    }

    /**
     * A remote resource may list one address as addr/port attributes and more as REMOTE_ADDR
     * children. All of them are collected in document order.
     */
    private static RemoteResourceInfo parseNode_REMOTE_RESOURCE(Node node) {
        RemoteResourceInfo remoteResourceInfo = new RemoteResourceInfo();
        NamedNodeMap nmMap = node.getAttributes();

        Node tmpNew = nmMap.getNamedItem("name");
        if (tmpNew != null) {
            remoteResourceInfo.setName(tmpNew.getNodeValue());
        }

        tmpNew = nmMap.getNamedItem("mapid");
        if (tmpNew != null) {
            remoteResourceInfo.setMapid(tmpNew.getNodeValue());
        }

        Node addr = nmMap.getNamedItem("addr");
        Node port = nmMap.getNamedItem("port");
        // An address is recorded only when both addr and port are present. A lone addr or a lone
        // port is ignored.
        if (addr != null && port != null) {
            CsAddrInfo csAddrInfo = new CsAddrInfo();
            csAddrInfo.setAddr(addr.getNodeValue());
            csAddrInfo.setPort(port.getNodeValue());

            remoteResourceInfo.addCsAddrInfo(csAddrInfo);
        }

        tmpNew = nmMap.getNamedItem("authority");
        if (tmpNew != null) {
            remoteResourceInfo.setAuthority(Integer.parseInt(tmpNew.getNodeValue()));
        }

        tmpNew = nmMap.getNamedItem("status");
        if (tmpNew != null) {
            remoteResourceInfo.setStatus(Integer.parseInt(tmpNew.getNodeValue()));
        }

        parseNode_REMOTEADDR(node, remoteResourceInfo);

        return remoteResourceInfo;
    }

    /**
     * Child nodes are not filtered by type. Text and whitespace nodes are named "#text" by the
     * DOM, so they match no case and are skipped.
     */
    private static void parseNode_REMOTEADDR(Node node, RemoteResourceInfo remoteResourceInfo) {
        NodeList childList = node.getChildNodes();
        int length = childList.getLength();
        for (int i = 0; i < length; i++) {
            Node n = childList.item(i);
            String nodeName = n.getNodeName();
            switch (nodeName) {
            case "REMOTE_ADDR":
                NamedNodeMap nmMap = n.getAttributes();

                Node addr = nmMap.getNamedItem("addr");
                Node port = nmMap.getNamedItem("port");
                // The same rule as the attribute form applies: both addr and port must be present.
                if (addr != null && port != null) {
                    CsAddrInfo csAddrInfo = new CsAddrInfo();
                    csAddrInfo.setAddr(addr.getNodeValue());
                    csAddrInfo.setPort(port.getNodeValue());

                    remoteResourceInfo.addCsAddrInfo(csAddrInfo);
                }

                break;
            default:
                break;
            }
        }
    }

    /**
     * Each SHORTCUT child becomes a shortcut on the web resource. Its name and path are
     * Base64-decoded through Utils.decryptionBase64 and turned into strings in the platform
     * default charset.
     */
    private static void parseNode_SHORTCUT(Node node, WebResourceInfo webResourceInfo) {
        NodeList childList = node.getChildNodes();
        int length = childList.getLength();
        for (int i = 0; i < length; i++) {
            Node n = childList.item(i);
            String nodeName = n.getNodeName();
            switch (nodeName) {
            case "SHORTCUT":
                WebShortCutInfo webShortCutInfo = new WebShortCutInfo();
                NamedNodeMap nmMap = n.getAttributes();

                Node tmpNew = nmMap.getNamedItem("name");
                if (tmpNew != null) {
                    webShortCutInfo.setName(new String(Utils.decryptionBase64(tmpNew.getNodeValue())));
                }

                tmpNew = nmMap.getNamedItem("path");
                if (tmpNew != null) {
                    webShortCutInfo.setPath(new String(Utils.decryptionBase64(tmpNew.getNodeValue())));
                }

                // The shortcut is added even when neither name nor path was present, leaving both
                // fields unset. Falling into default afterwards does nothing.
                webResourceInfo.addWebShortCut(webShortCutInfo);

            default:
                break;
            }
        }
    }

    /**
     * Builds one web resource from its attributes, then collects its SHORTCUT children. The uri
     * attribute is Base64-decoded, while addr and the other string attributes are stored as sent.
     */
    private static WebResourceInfo parseNode_WEB_RESOURCE(Node node) {
        WebResourceInfo webResourceInfo = new WebResourceInfo();
        NamedNodeMap nmMap = node.getAttributes();

        Node tmpNew = nmMap.getNamedItem("name");
        if (tmpNew != null) {
            webResourceInfo.setName(tmpNew.getNodeValue());
        }
        tmpNew = nmMap.getNamedItem("icon");
        if (tmpNew != null) {
            webResourceInfo.setIcon(tmpNew.getNodeValue());
        }
        tmpNew = nmMap.getNamedItem("protocol");
        if (tmpNew != null) {
            webResourceInfo.setProtocol(tmpNew.getNodeValue());
        }
        tmpNew = nmMap.getNamedItem("mapid");
        if (tmpNew != null) {
            webResourceInfo.setMapid(tmpNew.getNodeValue());
        }
        tmpNew = nmMap.getNamedItem("display");
        if (tmpNew != null) {
            // display and port are parsed as ints, so a non-numeric value throws
            // NumberFormatException out of the resource parse.
            webResourceInfo.setDisplay(Integer.parseInt(tmpNew.getNodeValue()));
        }
        tmpNew = nmMap.getNamedItem("addr");
        if (tmpNew != null) {
            webResourceInfo.setAddr(tmpNew.getNodeValue());
        }
        tmpNew = nmMap.getNamedItem("port");
        if (tmpNew != null) {
            webResourceInfo.setPort(Integer.parseInt(tmpNew.getNodeValue()));
        }
        tmpNew = nmMap.getNamedItem("uri");
        if (tmpNew != null) {
            webResourceInfo.setUri(new String(Utils.decryptionBase64(tmpNew.getNodeValue())));
        }

        tmpNew = nmMap.getNamedItem("is_shortcut_exist");
        if (tmpNew != null) {
            webResourceInfo.setIsShortCutExist(Utils.stringToBoolean(tmpNew.getNodeValue()));
        }

        tmpNew = nmMap.getNamedItem("notice");
        if (tmpNew != null) {
            webResourceInfo.setNotice(tmpNew.getNodeValue());
        }

        tmpNew = nmMap.getNamedItem("status");
        if (tmpNew != null) {
            webResourceInfo.setStatus(Integer.parseInt(tmpNew.getNodeValue()));
        }

        tmpNew = nmMap.getNamedItem("sso_type");
        if (tmpNew != null) {
            webResourceInfo.setSsoType(Integer.parseInt(tmpNew.getNodeValue()));
        }

        tmpNew = nmMap.getNamedItem("sso_modifiable");
        if (tmpNew != null) {
            webResourceInfo.setSsoModifiable(Integer.parseInt(tmpNew.getNodeValue()));
        }

        tmpNew = nmMap.getNamedItem("sso_name");
        if (tmpNew != null) {
            webResourceInfo.setSsoName(tmpNew.getNodeValue());
        }

        // Same handling as the TCP resource password: Base64 bytes go through
        // AuthService.aesCbcEncry with false, and an empty attribute yields an empty string.
        tmpNew = nmMap.getNamedItem("sso_pwd");
        if (tmpNew != null) {
            String ssoPwd = tmpNew.getNodeValue();
            if (ssoPwd != null && !ssoPwd.isEmpty()) {
                byte[] temp = Utils.decryptionBase64(ssoPwd);
                webResourceInfo.setSsoPwd(new String(AuthService.aesCbcEncry(temp, false)));
            } else {
                webResourceInfo.setSsoPwd("");
            }
        }

        tmpNew = nmMap.getNamedItem("authority");
        if (tmpNew != null) {
            webResourceInfo.setAuthority(Integer.parseInt(tmpNew.getNodeValue()));
        }

        parseNode_SHORTCUT(node, webResourceInfo);

        return webResourceInfo;
    }

    /**
     * Nested resources are parsed by the same methods as top-level ones. They are stored on the
     * group, not appended to the profile lists here.
     */
    private static GroupResourceInfo parseNode_GROUP_RESOURCE(Node node) {
        GroupResourceInfo groupResourceInfo = new GroupResourceInfo();
        NamedNodeMap nmMap = node.getAttributes();

        Node tmpNew = nmMap.getNamedItem("name");
        if (tmpNew != null) {
            groupResourceInfo.setName(tmpNew.getNodeValue());
        }

        tmpNew = nmMap.getNamedItem("mapid");
        if (tmpNew != null) {
            groupResourceInfo.setMapid(tmpNew.getNodeValue());
        }

        tmpNew = nmMap.getNamedItem("status");
        if (tmpNew != null) {
            groupResourceInfo.setStatus(Integer.parseInt(tmpNew.getNodeValue()));
        }

        tmpNew = nmMap.getNamedItem("authority");
        if (tmpNew != null) {
            groupResourceInfo.setAuthofity(Integer.parseInt(tmpNew.getNodeValue()));
        }

        NodeList childList = node.getChildNodes();
        int length = childList.getLength();
        for (int i = 0; i < length; i++) {
            Node n = childList.item(i);
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                String nodeName = n.getNodeName();
                switch (nodeName) {
                case "TCPUDP_RESOURCE":
                    groupResourceInfo.addTcpResourceInfo(parseNode_TCP_RESOURCE(n, true));
                    // The group type follows the last recognised child. For example, a
                    // TCPUDP_RESOURCE followed by a WEB_RESOURCE leaves the group typed
                    // TYPE_WEBRESOURCE.
                    groupResourceInfo.setWebOrTcp(GroupResourceType.TYPE_TCPRESOURCE);
                    break;
                case "WEB_RESOURCE":
                    groupResourceInfo.addWebResourceInfo(parseNode_WEB_RESOURCE(n));
                    groupResourceInfo.setWebOrTcp(GroupResourceType.TYPE_WEBRESOURCE);
                    break;
                default:
                    break;
                }
            }
        }
        return groupResourceInfo;
    }

    /**
     * With NC_V0, one tunnel is created up front and its enabled flag comes from this element's
     * status. Later TUNNEL and IKE children then fill in that last tunnel. With NC_V1, tunnels are
     * created by the TUNNEL and IKE handlers instead.
     */
    private static void parseNode_NC_RESOURCE(Node node) {
        VpnProfile vpnData = VpnProfile.getVpnProfile();
        if (vpnData.getNcVersion() == NC_VERSION.NC_V0) {
            NcTunnelInfo ncTunnelInfo = new NcTunnelInfo();
            vpnData.addNcTunnelInfo(ncTunnelInfo);
            parseNode_NCStatus(node, ncTunnelInfo);
        }

        NodeList childList = node.getChildNodes();
        int length = childList.getLength();
        for (int i = 0; i < length; i++) {
            Node n = childList.item(i);
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                String nodeName = n.getNodeName();
                switch (nodeName) {
                case "PRIVATE-IP":
                    NamedNodeMap nmMap = n.getAttributes();
                    // If both addr and ip are present, ip is applied second and its value is kept
                    // as the virtual address.
                    Node tmpNew = nmMap.getNamedItem("addr");
                    if (tmpNew != null) {
                        VpnProfile.getVpnProfile().setVip(tmpNew.getNodeValue());
                    }

                    tmpNew = nmMap.getNamedItem("ip");
                    if (tmpNew != null) {
                        VpnProfile.getVpnProfile().setVip(tmpNew.getNodeValue());
                    }

                    tmpNew = nmMap.getNamedItem("ipv6");
                    if (tmpNew != null) {
                        VpnProfile.getVpnProfile().setVipv6(tmpNew.getNodeValue());
                    }

                    break;
                case "IKE":
                    // Position 0 is where the transforms for a direct IKE child are written. In
                    // NC_V1, the IKE handler also appends a new tunnel for its own settings.
                    parseNode_IKE(n, 0);
                    break;
                case "TUNNEL":
                    parseNode_TUNNEL(n);
                    break;
                default:
                    break;
                }
            }
        }
    }

    /**
     * Starts from enabled and switches to disabled only when status is present and not 1. A
     * missing status leaves the tunnel enabled, and status="0" disables it.
     */
    private static void parseNode_NCStatus(Node node, NcTunnelInfo ncTunnelInfo) {
        NamedNodeMap nm = node.getAttributes();

        Node tmpNew = nm.getNamedItem("status");
        ncTunnelInfo.setEnabled(true);
        if (tmpNew != null) {
            int status = Integer.parseInt(tmpNew.getNodeValue());
            if (status != 1) {
                ncTunnelInfo.setEnabled(false);// 资源被禁用
            }
        }
    }

    /**
     * Chooses which tunnel to fill. In NC_V1, a single tunnel that has no name yet, as left by an
     * earlier direct IKE child, is reused. In NC_V0, the last tunnel, created by the NC_RESOURCE
     * handler, is used. In all other cases a new tunnel is appended.
     */
    private static void parseNode_TUNNEL(Node node) {
        NcTunnelInfo ncTunnelInfo;
        VpnProfile vpnData = VpnProfile.getVpnProfile();
        if (vpnData.getNcVersion() == NC_VERSION.NC_V1 && vpnData.getNcTunnelInfos().size() == 1
                && vpnData.getNcTunnelInfos().get(0).getName() == null) {
            ncTunnelInfo = vpnData.getNcTunnelInfos().get(0);
        } else if (vpnData.getNcVersion() == NC_VERSION.NC_V0) {
            // This relies on the NC_V0 tunnel already created by the NC_RESOURCE handler, so
            // TUNNEL must be reached through that path.
            ncTunnelInfo = vpnData.getNcTunnelInfos().get(vpnData.getNcTunnelInfos().size() - 1);
        } else {
            ncTunnelInfo = new NcTunnelInfo();
            vpnData.addNcTunnelInfo(ncTunnelInfo);
        }

        NamedNodeMap nm = node.getAttributes();
        Node tmpNew = nm.getNamedItem("tunnel-name");
        if (tmpNew != null) {
            ncTunnelInfo.setName(tmpNew.getNodeValue());
        }else{
            Log.e(TAG, ERR_LOG_RREFIX + "Cann't find the tunnel-name!");
        }

        tmpNew = nm.getNamedItem("negotiate-mode");
        if (tmpNew != null) {
            // A value of 1 turns auto-start on. Any other number turns it off. If the attribute is
            // absent, the tunnel's existing setting is kept.
            if (Integer.parseInt(tmpNew.getNodeValue()) != 1) {
                ncTunnelInfo.setAutoStart(false);
            } else {
                ncTunnelInfo.setAutoStart(true);
            }
        }

        tmpNew = nm.getNamedItem("display");
        if (tmpNew != null) {
            if (Integer.parseInt(tmpNew.getNodeValue()) != 1) {
                ncTunnelInfo.setDisplay(false);
            } else {
                ncTunnelInfo.setDisplay(true);
            }
        }

        // The status attribute of the tunnel element is applied only in NC_V1. In NC_V0 the status
        // came from the enclosing NC_RESOURCE.
        if (vpnData.getNcVersion() == NC_VERSION.NC_V1) {
            parseNode_NCStatus(node, ncTunnelInfo);
        }
        // Authority is checked after status so it can only switch a tunnel off, never back on. For
        // example, status="1" with authority="0" ends disabled.
        tmpNew = nm.getNamedItem("authority");
        if (tmpNew != null) {
            if (Integer.parseInt(tmpNew.getNodeValue()) != 1) {
                ncTunnelInfo.setEnabled(false);
            }
        }

        tmpNew = nm.getNamedItem("family");
        if (tmpNew != null) {
            // Only family 4 marks the subnet as IPv4. A value such as 6 sets it to false.
            if (Integer.parseInt(tmpNew.getNodeValue()) == 4) {
                ncTunnelInfo.setSubnetIpv4(true);
            } else {
                ncTunnelInfo.setSubnetIpv4(false);
            }
        }

        tmpNew = nm.getNamedItem("cmd");
        if (tmpNew != null) {
            ncTunnelInfo.setCmd(tmpNew.getNodeValue());
        }

        NodeList childList = node.getChildNodes();
        int length = childList.getLength();
        for (int i = 0; i < length; i++) {
            Node n = childList.item(i);
            String nodeName = n.getNodeName();
            switch (nodeName) {
            case "IKE":
                // The position is computed before the IKE handler runs. In NC_V1 that handler
                // appends another tunnel, so its transforms still target the tunnel chosen above,
                // while its other settings go to the new one.
                parseNode_IKE(n, vpnData.getNcTunnelInfos().size() - 1);
                break;
            case "EXTENSIONS":
                parseNode_EXTENSIONS(n);
                break;
            default:
                break;
            }
        }

    }

    /**
     * Reached from both TUNNEL and IKE elements. Virtual address and DNS are written to
     * profile-wide fields, so the last EXTENSIONS block parsed overwrites earlier ones.
     */
    private static void parseNode_EXTENSIONS(Node node) {
        NodeList cList = node.getChildNodes();
        int len = cList.getLength();
        for (int i = 0; i < len; i++) {
            Node n = cList.item(i);
            String nodeName = n.getNodeName();
            switch (nodeName) {
            case "PRIVATE-IP":
                NamedNodeMap nmMap = n.getAttributes();
                Node tmpNew = nmMap.getNamedItem("addr");
                if (tmpNew != null) {
                    VpnProfile.getVpnProfile().setVip(tmpNew.getNodeValue());
                }
                break;
            case "DNS":
                nmMap = n.getAttributes();
                tmpNew = nmMap.getNamedItem("addr");
                if (tmpNew != null) {
                    // This shares the same DNS field as the dnssrv attribute in DNS_INFO.
                    // Whichever is parsed later wins.
                    VpnProfile.getVpnProfile().setDns(tmpNew.getNodeValue());
                }
                break;
            case "SECURED-ROUTES":
                parseNode_SECURED_ROUTES(n);
                break;
            case "SECURED-ROUTE":
                parseNode_SECURED_ROUTE(n);
                break;
            case "SECURED-RANGE":
                parseNode_SECURED_RANGE(n);
                break;
            default:
                break;
            }
        }
    }

    /**
     * The first ROUTE child creates a SecureRouteInfo of type SECURED_ROUTE on the last tunnel,
     * and every ROUTE then adds its address to it. With no ROUTE children, no route info is
     * created.
     */
    private static void parseNode_SECURED_ROUTE(Node node) {
        NodeList cList = node.getChildNodes();
        int len = cList.getLength();
        boolean newSecureInfo = true;
        for (int i = 0; i < len; i++) {
            Node n = cList.item(i);
            String nodeName = n.getNodeName();
            switch (nodeName) {
            case "ROUTE":
                if (newSecureInfo) {
                    String routeRangeName = null;
                    // The name is read from the SECURED-ROUTE element, not from the ROUTE child.
                    // It is later discarded for this type by addNewSercureInfo.
                    NamedNodeMap nmMap = node.getAttributes();
                    Node tmpNew = nmMap.getNamedItem("name");
                    if (tmpNew != null) {
                        routeRangeName = tmpNew.getNodeValue();
                    }
                    addNewSercureInfo(routeRangeName, SecureRouteType.SECURED_ROUTE);
                    newSecureInfo = false;
                }

                parseNode_v1_ROUTE(n);

                break;
            default:
                break;
            }
        }

    }

    /**
     * The NC_V0 form stores the address as the last tunnel's right subnet. Each further ROUTE
     * overwrites the previous value, so only the last one is kept.
     */
    private static void parseNode_v0_ROUTE(Node node) {
        VpnProfile vpnData = VpnProfile.getVpnProfile();
        NamedNodeMap nm = node.getAttributes();
        Node tmp = nm.getNamedItem("addr");
        if (tmp != null) {
            vpnData.getNcTunnelInfos().get(vpnData.getNcTunnelInfos().size() - 1)
                    .setRightsubnet(tmp.getNodeValue());
        }
    }

    /**
     * Without an addr attribute the ROUTE is skipped entirely, including its exclude. Otherwise
     * the address, then the optional exclude, go to the secure route info of the last tunnel.
     */
    private static void parseNode_v1_ROUTE(Node node) {
        VpnProfile vpnData = VpnProfile.getVpnProfile();
        NamedNodeMap nm = node.getAttributes();

        Node tmpAddr = nm.getNamedItem("addr");
        if (null == tmpAddr) {
            return;
        }
        // This expects a SecureRouteInfo to be already attached. The callers create one through
        // addNewSercureInfo before the first ROUTE or RANGE.
        SecureRouteInfo sInfo = vpnData.getNcTunnelInfos().get(vpnData.getNcTunnelInfos().size() - 1)
                .getSecureRouteInfo();

        sInfo.parseAddr(tmpAddr.getNodeValue());
        Node tmpExclude = nm.getNamedItem("exclude");
        if (tmpExclude != null) {
            sInfo.parseExclude(tmpExclude.getNodeValue());
        }
    }

    /**
     * Applies a RANGE exactly as the NC_V1 ROUTE handler does: addr is required, and the exclude
     * is optional and parsed after the address.
     */
    private static void parseNode_RANGE(Node node) {
        VpnProfile vpnData = VpnProfile.getVpnProfile();
        NamedNodeMap nmMap = node.getAttributes();

        Node tmpAddr = nmMap.getNamedItem("addr");
        if (null == tmpAddr) {
            return;
        }
        SecureRouteInfo sInfo = vpnData.getNcTunnelInfos().get(vpnData.getNcTunnelInfos().size() - 1)
                .getSecureRouteInfo();

        sInfo.parseAddr(tmpAddr.getNodeValue());

        Node tmpExclude = nmMap.getNamedItem("exclude");
        if (tmpExclude != null) {
            sInfo.parseExclude(tmpExclude.getNodeValue());
        }
    }

    /**
     * Only the MEMBER_LIST children of a REGISTER_INFO root are read. getBytes() encodes the
     * string in the platform default charset before parsing. Failures are only logged and nothing
     * is returned.
     */
    public static void parseRegisterInfo(String registerInfo) {
        DocumentBuilder db;
        Document doc;
        try {
            db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            doc = db.parse(new ByteArrayInputStream(registerInfo.getBytes()));
            Element docElement = doc.getDocumentElement();
            NodeList childNodeList = docElement.getChildNodes();
            String nodeTagName = docElement.getNodeName();
            if (nodeTagName.compareTo("REGISTER_INFO") == 0)// 注册信息
            {
                final int length = childNodeList.getLength();
                for (int i = 0; i < length; i++) {
                    Node node = childNodeList.item(i);
                    if (node.getNodeType() == Node.ELEMENT_NODE) {
                        String nodeName = node.getNodeName();
                        switch (nodeName) {
                        case "MEMBER_LIST":
                            parseMemberList(node.getChildNodes());
                            break;

                        default:
                            break;
                        }
                    }
                }
            } else {
                Log.e(TAG, "Cann't recogize the node name:" + nodeTagName);
            }
        } catch (ParserConfigurationException e) {
            Log.e(TAG, "DocumentBuilder cannot be created!");
            e.printStackTrace();
        } catch (SAXException e) {
            Log.e(TAG, "Parse version xml failed!");
            e.printStackTrace();
        } catch (IOException e) {
            Log.e(TAG, "Parse version xml failed!");
            e.printStackTrace();
        }
    }

    /**
     * Each REGISTER_MEMBER is appended to the profile's register list. Nothing is removed first,
     * so members from earlier calls remain. The locals are reset on every iteration, so a missing
     * attribute gives null, or 0 for input_count, rather than the previous member's value.
     */
    private static void parseMemberList(NodeList nodeList) {
        final int length = nodeList.getLength();
        for (int i = 0; i < length; i++) {
            String name = null, type = null, value = null, required = null;
            int input_count = 0;
            Node node = nodeList.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                String nodeName = node.getNodeName();
                switch (nodeName) {
                case "REGISTER_MEMBER":
                    NamedNodeMap nm = node.getAttributes();
                    Node tmpNew = nm.getNamedItem("name");
                    if (tmpNew != null) {
                        name = tmpNew.getNodeValue();
                    }
                    tmpNew = nm.getNamedItem("type");
                    if (tmpNew != null) {
                        type = tmpNew.getNodeValue();
                    }
                    tmpNew = nm.getNamedItem("input_count");
                    if (tmpNew != null) {
                        input_count = Integer.parseInt(tmpNew.getNodeValue());
                    }
                    tmpNew = nm.getNamedItem("value");
                    if (tmpNew != null) {
                        value = tmpNew.getNodeValue();
                    }
                    tmpNew = nm.getNamedItem("required");
                    if (tmpNew != null) {
                        required = tmpNew.getNodeValue();
                    }

                    // The member is added even when none of its attributes were present.
                    VpnProfile.getVpnProfile().getTerminalRegisterInfos()
                            .add(new TerminalRegisterInfo(name, type, input_count, value, required));
                default:
                    break;
                }
            }
        }
    }

    /**
     * Creates a fresh route info and attaches it to the last tunnel, replacing any it had. Only
     * SECURED_ROUTES and SECURED_RANGE keep the given name, so SECURED_ROUTE stores none.
     */
    private static void addNewSercureInfo(String routeRangeName, SecureRouteType secureRouteType) {
        VpnProfile vpnData = VpnProfile.getVpnProfile();
        SecureRouteInfo sInfo;
        sInfo = new SecureRouteInfo();
        sInfo.setSecureRouteType(secureRouteType);
        switch (secureRouteType) {
        case SECURED_ROUTES:
        case SECURED_RANGE:
            sInfo.setRouteRangeName(routeRangeName);
            break;
        default:
            break;
        }
        vpnData.getNcTunnelInfos().get(vpnData.getNcTunnelInfos().size() - 1).setSecureRouteInfo(sInfo);
    }

    /**
     * The NC version decides how ROUTE children are handled. NC_V0 writes right subnets directly,
     * and NC_V1 collects them into one SecureRouteInfo created on the first ROUTE or RANGE. A
     * single flag makes ROUTE and RANGE children share that one info.
     */
    private static void parseNode_SECURED_ROUTES(Node node) {
        NC_VERSION version = VpnProfile.getVpnProfile().getNcVersion();
        NodeList cList = node.getChildNodes();
        int len = cList.getLength();
        boolean newSecureInfo = true;
        for (int i = 0; i < len; i++) {
            Node n = cList.item(i);
            String nodeName = n.getNodeName();
            switch (nodeName) {
            case "ROUTE":
                if (version == NC_VERSION.NC_V0) {
                    parseNode_v0_ROUTE(n);
                } else {
                    if (newSecureInfo) {
                        String routeRangeName = null;
                        NamedNodeMap nmMap = node.getAttributes();
                        Node tmpNew = nmMap.getNamedItem("name");
                        if (tmpNew != null) {
                            routeRangeName = tmpNew.getNodeValue();
                        }
                        addNewSercureInfo(routeRangeName, SecureRouteType.SECURED_ROUTES);
                        newSecureInfo = false;
                    }

                    parseNode_v1_ROUTE(n);
                }

                break;
            case "RANGE":
                if (newSecureInfo) {
                    String routeRangeName = null;
                    NamedNodeMap nmMap = node.getAttributes();
                    Node tmpNew = nmMap.getNamedItem("name");
                    if (tmpNew != null) {
                        routeRangeName = tmpNew.getNodeValue();
                    }
                    // A RANGE inside SECURED-ROUTES creates its info whatever the NC version,
                    // typed SECURED_ROUTES and named from this parent element.
                    addNewSercureInfo(routeRangeName, SecureRouteType.SECURED_ROUTES);
                    newSecureInfo = false;
                }
                parseNode_RANGE(n);
                break;
            default:
                break;
            }
        }
    }

    /**
     * The first RANGE creates a SECURED_RANGE info named after this element, and every RANGE then
     * adds its address and exclude to it.
     */
    private static void parseNode_SECURED_RANGE(Node node) {
        NodeList cList = node.getChildNodes();
        int len = cList.getLength();
        boolean newSecureInfo = true;
        for (int i = 0; i < len; i++) {
            Node n = cList.item(i);
            String nodeName = n.getNodeName();
            switch (nodeName) {
            case "RANGE":
                if (newSecureInfo) {
                    String routeRangeName = null;
                    NamedNodeMap nmMap = node.getAttributes();
                    Node tmpNew = nmMap.getNamedItem("name");
                    if (tmpNew != null) {
                        routeRangeName = tmpNew.getNodeValue();
                    }

                    addNewSercureInfo(routeRangeName, SecureRouteType.SECURED_RANGE);
                    newSecureInfo = false;
                }
                parseNode_RANGE(n);

                break;
            default:
                break;
            }
        }
    }

    /**
     * In NC_V1, each IKE element appends a new tunnel, and mode, DPD and PSK go to it. In NC_V0,
     * the tunnel at pos receives them. The ISAKMP and IPSEC transforms are always written to the
     * tunnel at pos.
     */
    private static void parseNode_IKE(Node node, int pos) {
        VpnProfile vpnData = VpnProfile.getVpnProfile();
        NcTunnelInfo ncTunnelInfo;
        if (vpnData.getNcVersion() == NC_VERSION.NC_V1) {
            ncTunnelInfo = new NcTunnelInfo();
            vpnData.addNcTunnelInfo(ncTunnelInfo);
        } else {
            ncTunnelInfo = vpnData.getNcTunnelInfos().get(pos);
        }
        if (ncTunnelInfo == null) {
            Log.e(TAG, ERR_LOG_RREFIX + "Cann't find the tunnel by the pos:" + pos);
            return;
        }
        NodeList cList = node.getChildNodes();
        int len = cList.getLength();
        for (int i = 0; i < len; i++) {
            Node n = cList.item(i);
            String nodeName = n.getNodeName();
            switch (nodeName) {
            case "SERVER":
                NamedNodeMap nmMap = n.getAttributes();
                Node tmpNew = nmMap.getNamedItem("port");
                if (tmpNew != null) {
                    // The IKE port is a single profile-wide value, so the last SERVER element
                    // parsed sets it for every tunnel.
                    vpnData.setIkeport(Integer.parseInt(tmpNew.getNodeValue()));
                }
                break;
            // Node names are matched case-sensitively, so only an element spelled exactly
            // "Exchange" is recognised.
            case "Exchange":
                nmMap = n.getAttributes();
                tmpNew = nmMap.getNamedItem("mode");
                if (tmpNew != null) {
                    ncTunnelInfo.setMode(tmpNew.getNodeValue());
                }
                break;
            case "DPD":
                nmMap = n.getAttributes();

                tmpNew = nmMap.getNamedItem("dpddelay");
                if (tmpNew != null) {
                    ncTunnelInfo.setDpddelay(tmpNew.getNodeValue());
                }

                tmpNew = nmMap.getNamedItem("dpdtimeout");
                if (tmpNew != null) {
                    ncTunnelInfo.setDpdtimeout(tmpNew.getNodeValue());
                }
                break;
            case "PSK":
                nmMap = n.getAttributes();

                tmpNew = nmMap.getNamedItem("key");
                if (tmpNew != null) {
                    ncTunnelInfo.setPrekey(tmpNew.getNodeValue());
                }
                break;
            case "ISAKMP-SA":
                parseNode_ISAKMP_SA(n, pos);
                break;
            case "IPSEC-SA":
                parseNode_IPSEC_SA(n, pos);
                break;
            case "EXTENSIONS":
                parseNode_EXTENSIONS(n);
                break;
            default:
                break;
            }
        }
    }

    /**
     * Passes the ISAKMP_SA flag down so the transforms are written into the tunnel's IKE
     * transform.
     */
    private static void parseNode_ISAKMP_SA(Node node, int pos) {
        NodeList cList = node.getChildNodes();
        int len = cList.getLength();
        for (int i = 0; i < len; i++) {
            Node n = cList.item(i);
            String nodeName = n.getNodeName();
            switch (nodeName) {
            case "PROPOSAL":
                parseNode_PROPOSAL(n, "ISAKMP_SA", pos);
                break;

            default:
                break;
            }
        }
    }

    /**
     * The flag is passed through unchanged. It decides which of the tunnel's two transforms the
     * TRANSFORMS children fill.
     */
    private static void parseNode_PROPOSAL(Node node, String flag, int pos) {
        NodeList cList = node.getChildNodes();
        int len = cList.getLength();
        for (int i = 0; i < len; i++) {
            Node n = cList.item(i);
            String nodeName = n.getNodeName();
            switch (nodeName) {
            case "TRANSFORMS":
                parseNode_TRANSFORMS(n, flag, pos);
                break;

            default:
                break;
            }
        }
    }

    /**
     * A flag other than ISAKMP_SA or IPSEC_SA, or a tunnel with no transform object, makes this
     * return without reading anything.
     */
    private static void parseNode_TRANSFORMS(Node node, String flag, final int pos) {
        NcTunnelInfo ncTunnelInfo = VpnProfile.getVpnProfile().getNcTunnelInfos().get(pos);
        if (ncTunnelInfo == null) {
            Log.e(TAG, ERR_LOG_RREFIX + "Cann't find the tunnel by the pos:" + pos);
            return;
        }

        NodeList cList = node.getChildNodes();
        int len = cList.getLength();
        Transform transform = null;
        if (flag.equals("ISAKMP_SA")) {
            transform = ncTunnelInfo.getIke();
        } else if (flag.equals("IPSEC_SA")) {
            transform = ncTunnelInfo.getIpsec();
        }

        if (transform == null) {
            return;
        }
        for (int i = 0; i < len; i++) {
            Node n = cList.item(i);
            String nodeName = n.getNodeName();
            switch (nodeName) {
            // Every TRANSFORM writes into the same object, so with several TRANSFORM children the
            // last one wins for each attribute it carries. An attribute it lacks keeps the earlier
            // value.
            case "TRANSFORM":
                NamedNodeMap nmMap = n.getAttributes();
                Node tmpNew = nmMap.getNamedItem("life-time");
                if (tmpNew != null) {
                    transform.setLifetime(tmpNew.getNodeValue());
                }

                tmpNew = nmMap.getNamedItem("enc");
                if (tmpNew != null) {
                    transform.setEnc(tmpNew.getNodeValue());
                }

                tmpNew = nmMap.getNamedItem("hash");
                if (tmpNew != null) {
                    transform.setHash(tmpNew.getNodeValue());
                }

                tmpNew = nmMap.getNamedItem("dh");
                if (tmpNew != null) {
                    transform.setDh(tmpNew.getNodeValue());
                }

                tmpNew = nmMap.getNamedItem("pfs");
                if (tmpNew != null) {
                    transform.setPfs(tmpNew.getNodeValue());
                }

                tmpNew = nmMap.getNamedItem("auth");
                if (tmpNew != null) {
                    transform.setAuth(tmpNew.getNodeValue());
                }
                break;

            default:
                break;
            }
        }
    }

    /**
     * Passes the IPSEC_SA flag down so the transforms are written into the tunnel's IPsec
     * transform.
     */
    private static void parseNode_IPSEC_SA(Node node, int pos) {
        NodeList cList = node.getChildNodes();
        int len = cList.getLength();
        for (int i = 0; i < len; i++) {
            Node n = cList.item(i);
            String nodeName = n.getNodeName();
            switch (nodeName) {
            case "PROPOSAL":
                parseNode_PROPOSAL(n, "IPSEC_SA", pos);
                break;

            default:
                break;
            }
        }
    }

    /**
     * DOMAIN_HOST sets the profile-wide IPv4 and IPv6 DNS servers. HOST_LIST supplies static host
     * entries.
     */
    private static void parseNode_DNS_INFO(Node node) {
        NodeList cList = node.getChildNodes();
        int len = cList.getLength();
        for (int i = 0; i < len; i++) {
            Node n = cList.item(i);
            String nodeName = n.getNodeName();
            switch (nodeName) {
            case "DOMAIN_HOST":
                NamedNodeMap nmMap = n.getAttributes();
                Node tmpNew = nmMap.getNamedItem("dnssrv");
                if (tmpNew != null) {
                    VpnProfile.getVpnProfile().setDns(tmpNew.getNodeValue());
                }

                tmpNew = nmMap.getNamedItem("dnssrv_v6");
                if (tmpNew != null) {
                    VpnProfile.getVpnProfile().setDnsV6(tmpNew.getNodeValue());
                }
                break;
            case "HOST_LIST":
                parseNode_HOST_LIST(n);
                break;
            default:
                break;
            }
        }
    }

    private static void parseNode_HOST_LIST(Node node) {
        NodeList cList = node.getChildNodes();
        int len = cList.getLength();
        for (int i = 0; i < len; i++) {
            Node n = cList.item(i);
            String nodeName = n.getNodeName();
            switch (nodeName) {
            case "HOST_ITEM":
                NamedNodeMap nmMap = n.getAttributes();
                Node host = nmMap.getNamedItem("host");
                Node ip = nmMap.getNamedItem("ip");
                Node ipv6 = nmMap.getNamedItem("ipv6");
                // The host name is required. A missing ip or ipv6 is stored as an empty string, so
                // the entry never holds null addresses.
                if (host != null) {
                    VpnProfile.getVpnProfile()
                            .addHostItemInfo(
                                    new HostItem(host.getNodeValue(), ip == null ? "" : ip.getNodeValue(),
                                            ipv6 == null ? "" : ipv6.getNodeValue()));
                }
                break;
            default:
                break;
            }
        }
    }

    /**
     * An ITEM is stored only when it has both ip and mask. An item with just one of them is
     * skipped.
     */
    private static void parseNode_INTRANET_LIST(Node node) {
        NodeList cList = node.getChildNodes();
        int len = cList.getLength();
        for (int i = 0; i < len; i++) {
            Node n = cList.item(i);
            String nodeName = n.getNodeName();
            switch (nodeName) {
            case "ITEM":
                NamedNodeMap nmMap = n.getAttributes();
                Node ip = nmMap.getNamedItem("ip");
                Node mask = nmMap.getNamedItem("mask");
                if (mask != null && ip != null) {
                    VpnProfile.getVpnProfile().addIntranetInfo(new IntranetInfo(ip.getNodeValue(), mask.getNodeValue()));
                }

                break;
            default:
                break;
            }
        }
    }

    /**
     * Handled the same way as the intranet list: ip and mask must both be present, or the item is
     * skipped.
     */
    private static void parseNode_INTERNET_EXCEPTION_LIST(Node node) {
        NodeList cList = node.getChildNodes();
        int len = cList.getLength();
        for (int i = 0; i < len; i++) {
            Node n = cList.item(i);
            String nodeName = n.getNodeName();
            switch (nodeName) {
            case "ITEM":
                NamedNodeMap nmMap = n.getAttributes();
                Node ip = nmMap.getNamedItem("ip");
                Node mask = nmMap.getNamedItem("mask");
                if (mask != null && ip != null) {
                    VpnProfile.getVpnProfile()
                            .addInternetExceptionInfo(new InternetExceptionInfo(ip.getNodeValue(), mask.getNodeValue()));
                }
                break;
            default:
                break;
            }
        }
    }

    /**
     * Parses a VERSION root. The major version is stored in both UserProfile and AuthService
     * before the URL children are read, because the defaults chosen for those children depend on
     * it. Errors are logged only, and a non-numeric major or minor throws NumberFormatException to
     * the caller.
     */
    public static void parseVpnVersion(String sInfo) {
        DocumentBuilder db = null;
        Document doc = null;
        try {
            db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            doc = db.parse(new ByteArrayInputStream(sInfo.getBytes()));
            Element docElement = doc.getDocumentElement();
            String nodeTagName = docElement.getNodeName();
            if (nodeTagName.compareTo("VERSION") == 0) {
                NamedNodeMap named = docElement.getAttributes();
                Node major = named.getNamedItem("major");
                if (major != null) {
                    UserProfile.getUserProfile().setVersionMajor(Integer.parseInt(major.getNodeValue()));
                    AuthService.setVersionMajor(Integer.parseInt(major.getNodeValue()));
                }

                Node minor = named.getNamedItem("minor");
                if (minor != null) {
                    UserProfile.getUserProfile().setVersionMinor(Integer.parseInt(minor.getNodeValue()));
                }
                // Must run after setVersionMajor above. If major is absent, the user profile's
                // earlier major version drives the defaults instead.
                parseVpnVersionURL(docElement.getChildNodes());

            } else {
                Log.e(TAG, "Cann't recogize the node name:" + nodeTagName);
            }
        } catch (ParserConfigurationException e) {
            Log.e(TAG, "DocumentBuilder cannot be created!");
            e.printStackTrace();
        } catch (SAXException e) {
            Log.e(TAG, "Parse version xml failed!");
            e.printStackTrace();
        } catch (IOException e) {
            Log.e(TAG, "Parse version xml failed!");
            e.printStackTrace();
        }

    }

    /**
     * Picks default password modes from the major version, then lets URL children override them,
     * and finally copies the result into AuthService. Major 0 gives auth 1 and change 0. Major 1
     * gives auth 1 and change 1. Any other major, such as 3, gives auth 2 and change 1.
     */
    private static void parseVpnVersionURL(NodeList clist) {
        final int LOGIN_VALUE = 1;
        final int PWD_CHANGE_VALUE = 1;
        int userAuthType;
        int passwordChange;
        if (UserProfile.getUserProfile().getVersionMajor() == 0) {
            UserProfile.getUserProfile().setSupportPwdAuthType(LOGIN_VALUE);
            UserProfile.getUserProfile().setSupportPwdChangeType(0);
            userAuthType = LOGIN_VALUE;
            passwordChange = 0;
        } else if (UserProfile.getUserProfile().getVersionMajor() != 1) {
            UserProfile.getUserProfile().setSupportPwdAuthType(2);
            UserProfile.getUserProfile().setSupportPwdChangeType(PWD_CHANGE_VALUE);
            userAuthType = 2;
            passwordChange = PWD_CHANGE_VALUE;
        } else {
            UserProfile.getUserProfile().setSupportPwdAuthType(LOGIN_VALUE);
            UserProfile.getUserProfile().setSupportPwdChangeType(PWD_CHANGE_VALUE);
            userAuthType = LOGIN_VALUE;
            passwordChange = PWD_CHANGE_VALUE;
        }

        int length = clist.getLength();
        for (int i = 0; i < length; i++) {
            String attrValue = null;
            String encryptType = null;
            Node node = clist.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE && "URL".equals(node.getNodeName())) {
                NamedNodeMap nmMap = node.getAttributes();
                Node name = nmMap.getNamedItem("name");
                if (name != null) {
                    attrValue = name.getNodeValue();
                }

                Node encryptTypeNode = nmMap.getNamedItem("encrypt_type");
                if (encryptTypeNode != null) {
                    encryptType = encryptTypeNode.getNodeValue();
                }
                // A URL element needs both name and encrypt_type to count. For example,
                // name="pwdchange" with encrypt_type="2" sets the change type to 2, and the last
                // matching URL wins.
                if (attrValue != null && encryptType != null) {
                    if (attrValue.equals("pwdchange")) {
                        UserProfile.getUserProfile().setSupportPwdChangeType(Integer.parseInt(encryptType));
                        passwordChange = Integer.parseInt(encryptType);
                    } else if (attrValue.equals("passsword")) {
                        UserProfile.getUserProfile().setSupportPwdAuthType(Integer.parseInt(encryptType));
                        userAuthType = Integer.parseInt(encryptType);
                    }
                }
            }
        }

        // The locals track every value written to UserProfile, so AuthService ends with the same
        // pair.
        AuthService.setPwdChangeType(passwordChange);
        AuthService.setUserAuthType(userAuthType);
    }

    /*
     * xml格式：
     * <update>
     * <versioncode>123456</versioncode>
     * <versionname>1.3.4</versionname>
     * <packagename>com.android</packagename>
     * <filename>filneme</filename>
     * </update>
     */
    public static void parseUpdateVersionInfo(String sInfo) {
        // The info object is created before parsing and stored unconditionally at the end. After a
        // failure or an unknown root, the profile gets an object whose fields were never set,
        // replacing any earlier one.
        DocumentBuilder db = null;
        Document doc = null;
        UpdateVersionInfo updateVersionXml = new UpdateVersionInfo();
        try {
            db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            doc = db.parse(new ByteArrayInputStream(sInfo.getBytes()));
            Element docElement = doc.getDocumentElement();
            String nodeTagName = docElement.getNodeName();
            if (nodeTagName.compareTo("update") == 0) {
                NodeList clist = docElement.getChildNodes();
                for (int i = 0; i < clist.getLength(); i++) {
                    Node node = clist.item(i);
                    if (node.getNodeType() == Node.ELEMENT_NODE) {
                        String nodeName = node.getNodeName();
                        switch (nodeName) {
                        case "versioncode":
                            // Each recognised element is expected to contain text. Its first
                            // child's value is stored as it stands.
                            updateVersionXml.setVersionCode(node.getFirstChild().getNodeValue());
                            break;
                        case "versionname":
                            updateVersionXml.setVersionName(node.getFirstChild().getNodeValue());
                            break;
                        case "packagename":
                            updateVersionXml.setPackageName(node.getFirstChild().getNodeValue());
                            break;
                        case "filename":
                            updateVersionXml.setFileName(node.getFirstChild().getNodeValue());
                            break;
                        default:
                            break;
                        }
                    }
                }

            } else {
                Log.e(TAG, "Cann't recogize the node name:" + nodeTagName);
            }
        } catch (ParserConfigurationException e) {
            Log.e(TAG, "DocumentBuilder cannot be created!");
            e.printStackTrace();
        } catch (SAXException e) {
            Log.e(TAG, "Parse version xml failed!");
            e.printStackTrace();
        } catch (IOException e) {
            Log.e(TAG, "Parse version xml failed!");
            e.printStackTrace();
        }

        VpnProfile.getVpnProfile().setUpdateVersionXml(updateVersionXml);
    }

    /**
     * The attribute names used by parseVsgXml for RESPONSE documents. They double as the keys of
     * the returned map.
     */
    public static interface VsgResponseKeys {
        String RESPONSE_CODE = "code";
        String RESPONSE_MSG = "msg";
        String RESPONSE_SID_NAME = "sid_name";
        String RESPONSE_STATUS = "status";
        String RESPONSE_LEN = "len";
        String RESPONSE_URL = "url";
        String RESPONSE_DATE_GMT = "dateGmt";
        String RESPONSE_SMS_TIMEOUT = "smc_timeout";
        String RESPONSE_HOSTID = "hostid";
    }
}
