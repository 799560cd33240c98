{
 "theme": [
  {
   "id": 1003,
   "name": "Store",
   "thumb": "1003.png",
   "label": "",
   "mt": 1
  }
 ],
 "item": [
  {
   "id": 100301,
   "name": "100301",
   "type": 1,
   "theme": 1003,
   "index": 0,
   "mt": 1,
   "lock": 0,
   "data": "100301.zip",
   "size": 2
  }
 ]
}